/*
 * Builds user-track records and queues them on the shared UserTrackManager. One process-wide
 * instance is created lazily through Companion.getInstance. On creation it restores the last
 * sequence id from private SharedPreferences and looks up the account service. Callers first build
 * TrackParams for an event id with generateTrackParams. They then wrap an Event with getUserTrack,
 * which stamps it with the next sequence id and saves that id. Finally they pass the record to
 * handleUserTrack.
 */
package com.ximalaya.kidknowledge.bean.usertrack.helper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.bean.usertrack.Event;
import com.ximalaya.kidknowledge.bean.usertrack.TrackParams;
import com.ximalaya.kidknowledge.bean.usertrack.UserTrack;
import com.ximalaya.kidknowledge.bean.usertrack.UserTrackManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountService;

public final class SampleTrackHelper extends TrackHelper {

    private final String DEFAULT_APPNAME = "co-event";
    private final String NAME_SHARED_PREFERENCES_DES = "SampleTrackHelper";

    /**
     * 上次用户操作事件序列Id的缓存Key
     */
    private final String KEY_SEQ_ID = "KeySeqId";

    /**
     * 记录每次用户操作事件ID
     */
    private Integer seqId;

    private final AccountService accountServiceProxy;

    {

        // A missing key yields -1 and leaves seqId null, so the first event after a fresh install
        // gets id 1.
        int cacheSeqId = getSharedPreferences().getInt(KEY_SEQ_ID, -1);

        if (cacheSeqId < 0)
            seqId = null;
        else
            seqId = cacheSeqId;

        // Looked up once per instance; generateTrackParams dereferences it without a null check,
        // so the account service must be registered before the first getInstance call.
        accountServiceProxy = (AccountService) MainApplication.getInstance().getService(ServiceKeys.accountKey);
    }

    public final String getDEFAULT_APPNAME() {
        return DEFAULT_APPNAME;
    }

    @Override
    public void handleUserTrack(UserTrack userTrack) {

        UserTrackManager manager = UserTrackManager.Companion.getInstance();

        manager.push(userTrack);
    }

    @Override
    public UserTrack getUserTrack(Event event, TrackParams trackParams) {
        // Null counts as 0, so ids start at 1 and rise by one per call: a stored 41 gives 42. The
        // new value is written with apply(), which persists asynchronously, so numbering continues
        // after a restart.
        int seq = seqId != null ? seqId : 0;
        seqId = ++seq;

        if(seqId != null)
            getSharedPreferences().edit().putInt(KEY_SEQ_ID, seqId).apply();

        event.setSeqId(seqId);

        return new UserTrack(event, trackParams);
    }

    @Override
    public TrackParams generateTrackParams(String eventId) {

        // Without a logged-in account or its user info, enterpriseId falls back to -1.
        Account account = accountServiceProxy.getAccount();
        UserInfo userInfo = account != null ? account.getUserInfo() : null;
        long enterpriseId = userInfo != null ? userInfo.enterpriseId : -1;

        // 24 marks the fourth and fifth arguments as taking their default values
        return new TrackParams(eventId, enterpriseId, DEFAULT_APPNAME, 0, 0f, 24, null);
    }

    public final String getNAME_SHARED_PREFERENCES_DES() {
        return NAME_SHARED_PREFERENCES_DES;
    }

    public final String getKEY_SEQ_ID() {
        return KEY_SEQ_ID;
    }

    public final Integer getSeqId() {
        return seqId;
    }

    public final void setSeqId(Integer seqId) {
        this.seqId = seqId;
    }

    /**
     * Fetched on each call rather than cached; the private mode keeps the file to this app.
     */
    private final SharedPreferences getSharedPreferences() {
        return MainApplication.getInstance().getSharedPreferences(NAME_SHARED_PREFERENCES_DES, Context.MODE_PRIVATE);
    }

    public final AccountService getAccountServiceProxy() {
        return accountServiceProxy;
    }


    public static final class Companion {

        static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/ximalaya/kidknowledge/bean/usertrack/helper/SampleTrackHelper;"))};

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the single lazily created instance; kotlin's lazy() defaults to synchronized
         * mode, so concurrent first calls receive the same object.
         */
        public final SampleTrackHelper getInstance() {
            return SampleTrackHelper.instance$delegate.getValue();
        }
    }

    public static final SampleTrackHelper.Companion Companion = new SampleTrackHelper.Companion((DefaultConstructorMarker)null);
    private static final Lazy<SampleTrackHelper> instance$delegate = LazyKt.lazy(SampleTrackHelper::new);

}
