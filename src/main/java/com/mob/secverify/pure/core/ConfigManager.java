/*
 * Fetches remote configuration on a small thread pool and pushes its values into
 * CacheOAuthManager, PureConfig and ConfigFileCache. loadConfig is the entry point. If an earlier
 * fetch succeeded, it reuses the in-memory map or the file cache; otherwise it calls
 * requestConfig. A TimeoutMonitor guards each fetch. On failure or timeout, fallbackConfig serves
 * the last in-memory map, then the file cache, and reports the error only when both are missing.
 * applyConfig writes every map it applies back to the file cache, so a later fallback reads the
 * last applied settings.
 */
package com.mob.secverify.pure.core;

import android.util.Log;

import com.mob.secverify.support.Stage;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.device.ConfigFileCache;
import com.mob.secverify.device.TimeoutMonitor;
import com.mob.secverify.executor.ConfigThreadPool;
import com.mob.secverify.executor.NamedThreadFactory;
import com.mob.secverify.log.LogSession;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.store.PureConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConfigManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ConfigManager instance = new ConfigManager();
    /**
     * Last map that was fetched or read as a fallback; null until one of those succeeds.
     */
    private HashMap configMap;
    private ConfigThreadPool fetchExecutor;

    /**
     * Set true only when a fetched result is applied. Every failure, and a success while the
     * monitor still reports waiting, clears it, which makes the next loadConfig fetch again.
     */
    public static boolean preConfigSuccess = false;


    private ConfigManager() {
        fetchExecutor = new ConfigThreadPool(2, 5, 4,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("FetchConfig"));
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public HashMap getConfigMap() {
        return configMap;
    }

    /**
     * The fetch runs on fetchExecutor, and internalCallback fires on that pool's thread. Each run
     * has its own timeout guard.
     */
    public void requestConfig(final LogSession logSession, final InternalCallback<HashMap> internalCallback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // One-element array so the callback, built before the monitor, can reach the
                // monitor assigned right after it.
                final TimeoutMonitor[] guard = new TimeoutMonitor[1];
                final InternalCallback<HashMap> callback = new InternalCallback<HashMap>() {
                    @Override
                    public void onSuccess(HashMap result) {
                        // Released first. If the monitor still reports waiting afterwards, the
                        // result is dropped: preConfigSuccess goes false and internalCallback is
                        // never called.
                        guard[0].release();
                        if(guard[0]!=null&&guard[0].isWaiting()){
                            preConfigSuccess = false;
                            return;
                        }
                        // configMap is set and applied, which also writes the file cache, before
                        // the caller hears of success.
                        preConfigSuccess = true;
                        configMap = result;
                        applyConfig(configMap);

                        internalCallback.onSuccess(configMap);
                    }

                    @Override
                    public void onFailure(VerifyException e) {
                        // A waiting monitor with exactly one remaining count is logged as a
                        // timeout; a monitor no longer waiting is logged as an error. Both are
                        // released and fall back. A waiting monitor with any other count does
                        // nothing here. With no monitor, the fallback runs directly.
                        preConfigSuccess = false;
                        if (guard[0] != null) {
                            if (guard[0].isWaiting() && guard[0].getRemainingCount() == 1) {
                                Log.d("mob-timeout", "init time out");
                                guard[0].release();
                                fallbackConfig(logSession, internalCallback, e);
                            } else if (!guard[0].isWaiting()) {
                                Log.d("mob-timeout", "init error");
                                guard[0].release();
                                fallbackConfig(logSession, internalCallback, e);
                            }
                        } else {
                            fallbackConfig(logSession, internalCallback, e);
                        }
                    }
                };
                // Built before fetchConfig starts, so the callback finds it whenever the fetch
                // completes.
                guard[0] = new TimeoutMonitor(callback, Stage.INIT);

                // A fresh requester for each run, so runs share no requester state.
                CacheRequester requester = new CacheRequester();
                requester.fetchConfig(callback);
            }
        };
        fetchExecutor.execute(task);
    }

    /**
     * Prefers the in-memory map, then the file cache, which it adopts as configMap. The original
     * error reaches the callback only when both are null.
     */
    private void fallbackConfig(LogSession logSession, InternalCallback<HashMap> callback, VerifyException e) {

        if(configMap!=null){
            applyConfig(configMap);
            callback.onSuccess(configMap);
        }else{
            HashMap localCache = ConfigFileCache.readConfig();
            if (localCache != null) {
                this.configMap = localCache;
                applyConfig(this.configMap);
                callback.onSuccess(this.configMap);
            } else {
                callback.onFailure(e);
            }
        }

    }

    /**
     * Writes the map to the file cache first, then copies its values into CacheOAuthManager and
     * PureConfig. Both setting steps return early on a null map.
     */
    public void applyConfig(HashMap configMap) {
        ConfigFileCache.writeConfig(configMap);
        applyCacheSettings(configMap);
        applyClientSettings(configMap);
    }

    /**
     * Example: after a fetch in this process succeeded and set configMap, the map is reapplied and
     * returned at once with no network call. After a failed fetch, preConfigSuccess is false and a
     * new fetch runs even when configMap is present.
     */
    public void loadConfig(final LogSession logSession, final InternalCallback<HashMap> callback) {

        if (!preConfigSuccess) {
            PureLog.getInstance().d("[SecPure] ==>%s", "preConfigSuccess failed...");
            requestConfig(logSession, callback);
        } else {

            if (configMap != null) {

                applyConfig(configMap);
                callback.onSuccess(configMap);
            } else {
                // Unlike fallbackConfig, this path applies and returns the file-cache map but does
                // not keep it in configMap.
                HashMap localCache = ConfigFileCache.readConfig();
                if (localCache != null) {

                    applyConfig(localCache);
                    callback.onSuccess(localCache);
                } else {
                    PureLog.getInstance().d("[SecPure] ==>%s", "both memeory and file cahce all null,so request config");
                    requestConfig(logSession, callback);
                }
            }
        }

    }

    /**
     * A missing "cacheType" becomes -1 and a missing "useWocucc" becomes false. Present values
     * must be an Integer and a Boolean, or the casts throw out of applyConfig.
     */
    private void applyCacheSettings(HashMap cacheSetting) {
        if (cacheSetting == null) {
            return;
        }

        Object tempType = cacheSetting.get("cacheType");
        int type = tempType != null ? (Integer) tempType : -1;
        CacheOAuthManager.getInstance().setCacheType(type);
        // A missing "cacheUrl" sets the URL to null.
        CacheOAuthManager.getInstance().setCacheUrl((String) cacheSetting.get("cacheUrl"));
        Object tempWo = cacheSetting.get("useWocucc");
        boolean useWoc = tempWo != null ? (Boolean) tempWo : false;
        PureConfig.getInstance().setEnabled(useWoc);
    }

    /**
     * Returns early when "clientConfig" is absent or empty, leaving the earlier PureConfig values
     * in place.
     */
    private void applyClientSettings(HashMap configMap) {
        if (configMap == null) {
            return;
        }
        HashMap clientSettings = (HashMap) configMap.get("clientConfig");
        if (clientSettings == null || clientSettings.isEmpty()) {
            return;
        }

        // Each present key must hold an Integer. Missing ones default to 0, except "openTimeOut",
        // "preTimeOut" and "verifyTimeOut", which default to 4000.
        Object temp = clientSettings.get("cmccClose");
        int retryCount = temp != null ? (Integer) temp : 0;
        PureConfig.getInstance().setRetryCount(retryCount);


        Object temp2 = clientSettings.get("cuccClose");
        int interval = temp2 != null ? (Integer) temp2 : 0;
        PureConfig.getInstance().setPollInterval(interval);

        Object temp3 = clientSettings.get("ctccClose");
        int maxRetry = temp3 != null ? (Integer) temp3 : 0;
        PureConfig.getInstance().setMaxRetries(maxRetry);

        Object temp4 = clientSettings.get("isClose");
        int batchSize = temp4 != null ? (Integer) temp4 : 0;
        PureConfig.getInstance().setBatchSize(batchSize);

        Object temp5 = clientSettings.get("oppoNet");
        int maxLength = temp5 != null ? (Integer) temp5 : 0;
        PureConfig.getInstance().setMaxLength(maxLength);

        // A missing "notUpload" passes null to setScopes.
        ArrayList list = (ArrayList) clientSettings.get("notUpload");
        PureConfig.getInstance().setScopes(list);

        Object temp6 = clientSettings.get("openTimeOut");
        int networkType = temp6 != null ? (Integer) temp6 : 4000;
        PureConfig.getInstance().setNetworkType(networkType);

        Object temp7 = clientSettings.get("preTimeOut");
        int connectTimeout = temp7 != null ? (Integer) temp7 : 4000;
        PureConfig.getInstance().setConnectTimeout(connectTimeout);

        Object temp8 = clientSettings.get("verifyTimeOut");
        int readTimeout = temp8 != null ? (Integer) temp8 : 4000;
        PureConfig.getInstance().setReadTimeout(readTimeout);

        Object temp9 = clientSettings.get("allowNoUI");
        int operatorType = temp9 != null ? (Integer) temp9 : 0;
        PureConfig.getInstance().setOperatorType(operatorType);

        // The "allowNoUI" value is also persisted on its own, apart from the full-map write that
        // applyConfig does.
        ConfigFileCache.writeAllowNoUI(operatorType);
    }
}
