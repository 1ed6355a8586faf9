/*
 * Singleton that holds cache settings (type, URL and the last access code) and reads cached
 * tokens. requestCache sends a token through a CacheRequester. On a valid result it wraps the
 * result as an FkAccessCode, stores it in PureConfig and in this instance, and passes it on; any
 * other result becomes a failure. getCachedToken picks one of two readers by the token string held
 * in PureConfig. Every reader catches its own Throwables, so callers get a string or null and
 * never an exception. ConfigManager.applyCacheSettings fills cacheType and cacheUrl from fetched
 * config.
 */
package com.mob.secverify.pure.core;

import android.text.TextUtils;
import android.util.Log;

import com.mob.mini.MiniSDK;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.CachedAccessCode;
import com.mob.secverify.datatype.FkAccessCode;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.store.PureConfig;

public class CacheOAuthManager {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads only a fully
     * constructed instance.
     */
    private static volatile CacheOAuthManager instance;

    /**
     * Created once in the constructor and reused by every requestCache call.
     */
    private CacheRequester requester;
    /**
     * Derived on the first readCmccCache call and reused while it is non-empty; an empty result is
     * derived again on the next call.
     */
    private String spKey;


    /**
     * -1 means no cache type has been set; applyCacheSettings also writes -1 when the config has
     * no "cacheType".
     */
    private int cacheType = -1;
    private String cacheUrl;

    // Access code of the last valid cached authorization result.
    private String accessCode;


    private CacheOAuthManager() {
        requester = new CacheRequester();
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static CacheOAuthManager getInstance() {
        if (instance == null) {
            synchronized (CacheOAuthManager.class) {
                if (instance == null) {
                    instance = new CacheOAuthManager();
                }
            }

        }
        return instance;
    }

    public void setCacheType(int type){
        cacheType = type;
    }

    public int getCacheType(){
        return cacheType;
    }

    public void setCacheUrl(String url){
        cacheUrl = url;
    }

    public String getCacheUrl(){
        return cacheUrl;
    }

    public void setAccessCode(String code){
        this.accessCode = code;
    }

    public String getAccessCode(){
        return accessCode;
    }

    /**
     * Only a non-null result flagged valid counts as success; a null or invalid result is reported
     * as code 6119145 "No cache".
     */
    public void requestCache(String wocToken, final InternalCallback<AccessCode> callback) {
        requester.request(wocToken, new InternalCallback<CachedAccessCode>() {
            @Override
            public void onSuccess(CachedAccessCode result) {
                if(result != null && result.valid){
                    // Stored in PureConfig and in this instance before the callback runs, so code
                    // reached from callback.onSuccess can already read it.
                    FkAccessCode fkAccessCode = new FkAccessCode(result);
                    PureConfig.getInstance().setAccessCode(fkAccessCode);
                    CacheOAuthManager.this.setAccessCode(result.accessCode);
                    callback.onSuccess(fkAccessCode);
                }else{
                    callback.onFailure(new VerifyException(6119145,"No cache"));
                }
            }

            @Override
            public void onFailure(VerifyException e) {
                Log.d("[SecPure] ==>%s","req cache failed");
                callback.onFailure(e);
            }
        });
    }

    /**
     * Returns null when the PureConfig token matches neither recognized value or when reading
     * throws; a reader itself may still return an empty string.
     */
    public String getCachedToken() {
        String cache = null;
        try {
            String token =  PureConfig.getInstance().getToken();
            if("CMCC".equals(token)){
                cache = readCmccCache();
            }else if("CTCC".equals(token)){
                cache = readCtccCache();
            }
        } catch (Throwable t) {
            PureLog.getInstance().d(t,"[SecPure] ==>%s");

        }
        return cache;
    }

    private String readCmccCache() {
        String token = null;
        try {
            if (TextUtils.isEmpty(spKey)) {
                spKey = com.mob.mini.tools.a.b("securityphone");
                spKey = spKey.toUpperCase();
            }
            // A missing key yields the empty-string default, not null.
            token = MiniSDK.getContext().getSharedPreferences("ssoconfigs", 0).getString(spKey, "");
        } catch (Throwable t) {
            PureLog.getInstance().d(t,"[SecPure] ==>%s");
        }
        return token;
    }

    private String readCtccCache() {
        String token = null;
        try {
            token = cn.com.chinatelecom.account.sdk.a.a.a().c();
        } catch (Throwable t) {
            // Any failure, including the class being absent at runtime, is logged and becomes a
            // null token.
            PureLog.getInstance().d(t,"[SecPure] ==>%s","WARNING: Maybe need to upgrade CT");
        }
        return token;
    }

    public interface ActionNotifier {

        void onPageFinished();

    }
}
