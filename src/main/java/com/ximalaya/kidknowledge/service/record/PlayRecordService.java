/*
 * Runs an Android service, both bound and started, that takes book, lesson and item play records
 * over a Binder interface and forwards them to a PlayRecordSyncService on one background
 * HandlerThread. Each binder call wraps its argument in a Message. ProcessHandler turns local
 * entities into RecordData and reposts them, so records pass through the same queue in arrival
 * order before being pushed into the sync service. initRecordService builds the thread, the
 * handler and the sync service, can be called repeatedly, and retries through MSG_INIT until the
 * sync service exists. The sync service's local cache is flushed on logout and when the service is
 * destroyed.
 */
package com.ximalaya.kidknowledge.service.record;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.record.RecordData;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.aidl.PlayRecord;
import com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PlayRecordService extends Service {
    public final String TAG = getClass().getSimpleName();
    /**
     * Message codes handled by ProcessHandler. Each FROM_LOCAL code carries an entity that is
     * converted and reposted under the matching TO_SERVER code, and MSG_INIT drives the setup
     * retry.
     */
    static final int MSG_RECORDBOOK_FROM_LOCAL = 10;
    static final int MSG_RECORDLESSON_FROM_LOCAL = 11;
    static final int MSG_UPDATEBOOK_TO_SERVER = 12;
    static final int MSG_UPDATELESSON_TO_SERVER = 13;
    static final int MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER = 100;
    static final int MSG_INIT = 101;

    /**
     * Single worker thread for all record messages. It is started lazily in initRecordService and
     * quit in onDestroy, and a Java thread that has ended cannot be started again.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("playRcordServiceThread");
    private ProcessHandler mHandler;

    /**
     * Stays null until construction succeeds in initRecordService. Callers check for null, except
     * the account listener, which is registered only after this field is assigned.
     */
    @Nullable
    private PlayRecordSyncService mPlayRecordSyncService = null;

    /**
     * Binder returned by onBind; every bind gets this same instance.
     */
    private final PlayRecordImpl mPlayRecord = new PlayRecordImpl();

    LocalStorage mStorage;

    @Override
    public void onCreate() {
        super.onCreate();
        initRecordService();
    }

    /**
     * Can be called more than once. Each step runs only when its piece is missing, so onCreate,
     * onBind, onStartCommand and the MSG_INIT retry can all call it.
     */
    private void initRecordService() {
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }

        // The handler is created after the thread is started because getLooper blocks until that
        // thread has a looper; the storage lookup happens once along with it.
        if (null == mHandler) {
            mHandler = new ProcessHandler(mHandlerThread.getLooper());
            mStorage = (LocalStorage) MainApplication.getInstance().getService("storage");
        }

        if (null == mPlayRecordSyncService) {
            try {
                // Stays -1 when there is no account service, account or user info, which gives the
                // cache directory name "user-1".
                long uid = -1;
                AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
                if (null != accountDelegate) {
                    Account account = accountDelegate.getCurrentAccount();
                    if (null != account) {
                        UserInfo userInfo = account.getUserInfo();
                        if (null != userInfo) {
                            uid = userInfo.uid;
                        }
                    }
                }
                // Passes an empty token, 6, 60 and 60000 for the queue capacity, queue cache
                // capacity and cache time parameters, plus a per-user directory such as "user42"
                // for uid 42.
                mPlayRecordSyncService = new PlayRecordSyncService(getApplicationContext(), "", 6, 60, 60000, "user" + uid);
                if (null != accountDelegate) {
                    // Registered once, right after the sync service is created. On a login that
                    // KidUtils reports as ACCOUNT_CHANGE, the cache directory switches to one
                    // named by the new uid string. On logout or a null account, the locally cached
                    // records are flushed instead.
                    accountDelegate.addAccountListener(new AccountChangeListener<Account>() {
                        @Override
                        public void onAccountChanged(Account before, Account current) {
                            if (null != current && current.isLogin()) {
                                ChangeType changeType = KidUtils.compareAccounts(before, current);
                                if (changeType == ChangeType.ACCOUNT_CHANGE) {
                                    UserInfo userInfo = current.getUserInfo();
                                    mPlayRecordSyncService.changeCacheDir(String.valueOf(userInfo.uid));
                                }
                            } else {
                                //退出登录的时候，同步本地缓存数据到服务器
                                mPlayRecordSyncService.localFlushSync();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure leaves mPlayRecordSyncService null, and the check below turns that
                // into a retry.
                e.printStackTrace();
            }
        }

        // Retries every 2000 ms through MSG_INIT until the sync service exists; removing first
        // keeps at most one retry pending.
        if (null == mPlayRecordSyncService) {
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessageDelayed(MSG_INIT, 2000);
        } else {
            mHandler.removeMessages(MSG_INIT);
        }
    }


    /**
     * Deletes the whole record cache tree under the app files directory and recreates it empty; if
     * the directory does not exist, nothing is deleted or created.
     */
    private void deleteAllData() {
        File file = new File(getApplication().getFilesDir(), "syncplayrecorddata");
        if (file.exists()) {
            FileUtils.delete(file);
            file = new File(getApplication().getFilesDir(), "syncplayrecorddata");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Repeats setup so that a missing sync service gets another attempt on every bind.
        initRecordService();
        return mPlayRecord;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initRecordService();
        // START_STICKY makes the system recreate the service if its process is killed, which runs
        // onCreate and this setup again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mPlayRecordSyncService) {
            // Flushes cached records before the worker thread quits; quit discards any messages
            // still queued, so those records are never handled.
            mPlayRecordSyncService.localFlushSync();
        }
        mHandlerThread.quit();
    }

    /**
     * Binder implementation whose methods run on the calling thread. Most of them only post work
     * to mHandler, while addStudyCount, deleteAllDbDataIfNeed and flush act directly.
     */
    class PlayRecordImpl extends PlayRecord.Stub {

        @Override
        public void recordBook(BookRecordEntity entity) throws RemoteException {
            // The entity travels by reference in msg.obj and is converted to RecordData later, on
            // the worker thread.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_RECORDBOOK_FROM_LOCAL;
            msg.obj = entity;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        @Override
        public void recordLesson(long courseId, LessonRecordEntity lessonRecordEntity) throws RemoteException {
            // The Pair packs the course id with the lesson so one Message can carry both;
            // ProcessHandler unpacks them in the same order.
            Pair<Long, LessonRecordEntity> pair = new Pair<>(courseId, lessonRecordEntity);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_RECORDLESSON_FROM_LOCAL;
            msg.obj = pair;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        @Override
        public void recordVideoLesson(LessonRecordEntity lessonRecordEntity) throws RemoteException {
        }

        @Override
        public void uploadLessonRecord(RecordData recordData) {
            // Drops the record without notice when setup has not yet created the handler.
            if (null == mHandler) {
                return;
            }
            // Lesson RecordData goes straight to the TO_SERVER code and skips the entity
            // conversion step.
            Message msg = mHandler.obtainMessage(MSG_UPDATELESSON_TO_SERVER, recordData);
            msg.sendToTarget();
        }

        @Override
        public void uploadWeikeRecord(RecordData recordData) throws RemoteException {
            if (null == mHandler) {
                return;
            }
            // Item records get their own code so the handler sends them through syncItemNow, which
            // flushes right after the push.
            Message msg = mHandler.obtainMessage(MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER, recordData);
            msg.sendToTarget();
        }

        @Override
        public void addStudyCount(long objId, int objType, int mediaType) throws RemoteException {
            // Counts one study of an object directly through the REST API on the RxJava io
            // scheduler, outside the record queue. The response is ignored and errors are only
            // printed.
            Map<String, String> localMap = new HashMap<String, String>();
            localMap.put("objId", objId + "");
            localMap.put("objType", objType + "");
            localMap.put("mediaType", mediaType + "");
            QxtRetrofitManager.Companion.getInstance().getServerApi().userStudyCourseSaveSql(localMap).subscribeOn(Schedulers.io()).subscribe(
                    new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Exception {
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }

        @Override
        public void deleteAllDbDataIfNeed() throws RemoteException {
            // Runs on the calling thread, not on the worker thread.
            deleteAllData();
        }

        @Override
        public void flush() throws RemoteException {
            // Does nothing until the sync service exists.
            if (null != mPlayRecordSyncService) {
                mPlayRecordSyncService.flushWithHandler();
            }
        }
    }

    /**
     * Runs on mHandlerThread, so every conversion and every push into the sync service happens on
     * one thread, in message order.
     */
    private class ProcessHandler extends Handler {
        ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Book entities become RecordData and are requeued as MSG_UPDATEBOOK_TO_SERVER, so
                // they pass through the queue twice.
                case MSG_RECORDBOOK_FROM_LOCAL:
                    BookRecordEntity entity = (BookRecordEntity) msg.obj;
                    recordBookInfo(entity);
                    break;
                case MSG_RECORDLESSON_FROM_LOCAL:
                    Pair<Long, LessonRecordEntity> pair = (Pair<Long, LessonRecordEntity>) msg.obj;
                    recordLessonInfo(pair.first, pair.second);
                    break;
                // Book and lesson uploads share one path, and syncBookCourseStatusToServer tells
                // them apart by courseId.
                case MSG_UPDATEBOOK_TO_SERVER:
                case MSG_UPDATELESSON_TO_SERVER:
                    RecordData recordData = (RecordData) msg.obj;
                    syncBookCourseStatusToServer(recordData);
                    break;
                case MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER:
                    // Anything other than a non-null RecordData is ignored.
                    RecordData lessonData = null;
                    if (msg.obj instanceof RecordData) {
                        lessonData = (RecordData) msg.obj;
                    }
                    if (lessonData != null) {
                        uploadItemRecord(lessonData);
                    }
                    break;
                case MSG_INIT:
                    // Clears duplicate retries before running setup, which may schedule a new one.
                    removeMessages(MSG_INIT);
                    initRecordService();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Throws NullPointerException on null before unpacking the fields into the six-argument
     * overload.
     */
    private void uploadLessonRecord(@Nullable RecordData lessonData) {
        Objects.requireNonNull(lessonData);
        uploadLessonRecord(lessonData.getLocation(),
                lessonData.getId(),
                lessonData.getCourseId(),
                lessonData.getStudyTime(),
                lessonData.getRecordTime(),
                lessonData.getEnterpriseId());
    }

    /**
     * Throws NullPointerException on null; the unpacked fields reach syncItemNow through the
     * six-argument overload.
     */
    private void uploadItemRecord(@Nullable RecordData lessonData) {
        Objects.requireNonNull(lessonData);
        uploadItemRecord(lessonData.getLocation(),
                lessonData.getId(),
                lessonData.getCourseId(),
                lessonData.getStudyTime(),
                lessonData.getRecordTime(),
                lessonData.getEnterpriseId());
    }

    private void recordBookInfo(BookRecordEntity entity) {
        // Runs on the worker thread. Builds RecordData from the entity's book id, last position,
        // record time, study time and enterprise id, then requeues it.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATEBOOK_TO_SERVER;
        RecordData recordData = new RecordData(entity.bookId, entity.lastPlayLoc, entity.recordTime, entity.studyTime, entity.enterpriseId);
        msg.obj = recordData;
        mHandler.sendMessage(msg);
    }


    private void recordLessonInfo(long courseId, LessonRecordEntity lessonRecordEntity) {

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATELESSON_TO_SERVER;
        // Carries courseId, so unless that id is -1, syncBookCourseStatusToServer routes the
        // record to syncLesson.
        RecordData lessonData = new RecordData(lessonRecordEntity.lessonId, courseId, lessonRecordEntity.lastLoc, lessonRecordEntity.recordTime, lessonRecordEntity.studyTime, lessonRecordEntity.enterpriseId);
        msg.obj = lessonData;
        mHandler.sendMessage(msg);
    }

    private void recordItemInfo() {

    }

    /**
     * Logs and drops the record when the sync service has not been built yet.
     */
    private void uploadItemRecord(int lastLoc, long lessonId, long courseId, int studyTime, long recordTime, long enterpriseId) {
        if (mPlayRecordSyncService != null) {
            mPlayRecordSyncService.syncItemNow(lastLoc, lessonId, courseId, studyTime, recordTime, enterpriseId);
        } else {
            LogUtils.error(PlayRecordSyncService.class.getName(), "mPlayRecordSyncService is null");
        }
    }

    private void uploadLessonRecord(int lastLoc, long lessonId, long courseId, int studyTime, long recordTime, long enterpriseId) {

        if (mPlayRecordSyncService != null) {
            mPlayRecordSyncService.syncLesson(lastLoc, lessonId, courseId, studyTime, recordTime, enterpriseId);
        } else {
            LogUtils.error(PlayRecordSyncService.class.getName(), "mPlayRecordSyncService is null");
        }
    }

    /**
     * A courseId of -1 marks a book record: RecordData with courseId -1 goes to syncBook, while
     * courseId 57 goes to syncLesson. Null data, or no sync service, drops the record.
     */
    private void syncBookCourseStatusToServer(RecordData recordData) {
        if (recordData == null || mPlayRecordSyncService == null) {
            return;
        }
        if (recordData.getCourseId() == -1) {
            mPlayRecordSyncService.syncBook(recordData);
        } else {
            mPlayRecordSyncService.syncLesson(recordData);
        }
    }

    /**
     * Adds the cookie service's cookie for the request's host as a Cookie header. Returns true
     * early, without touching the headers, if a Cookie header is already there. Otherwise it sets
     * the header list, using a new list if the request had none, and returns whether the cookie
     * service was reached, even when it had no cookie for that host.
     */
    static boolean syncCookieManager(HttpRequest httpRequest) {
        String string = httpRequest.getUrl();
        String host = Uri.parse(string).getHost();
        String cookieString = null;
        boolean isCanSetCookie;
        try {
            ICookieSyncManager mAIDL = (ICookieSyncManager) MainApplication.getInstance().getService("cookie");
            if (null != mAIDL) {
                cookieString = mAIDL.getCookie(host);
                isCanSetCookie = true;
            } else {
                isCanSetCookie = false;
            }
        } catch (RemoteException e) {
            // Only RemoteException is caught here, and the request then goes on without a new
            // cookie.
            isCanSetCookie = false;
            e.printStackTrace();
        }
        List<Pair<String, String>> headers = httpRequest.getHeaders();
        if (null == headers) {
            headers = new ArrayList<Pair<String, String>>();
        }
        int len = headers.size();
        if (len > 0) {
            for (Pair<String, String> p : headers) {
                if ("Cookie".equals(p.first)) {
                    // the request already carries a cookie header
                    return true;
                }
            }
        }
        // No header is added when the service returned no cookie.
        if (null != cookieString) {
            headers.add(new Pair<String, String>("Cookie", cookieString));
        }
        httpRequest.setHeaders(headers);
        return isCanSetCookie;
    }
}
