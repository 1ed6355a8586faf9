/*
 * Resolves named services for the application and falls back to the parent ServiceManager for
 * names it does not handle. Account, download, local config and storage are created on first
 * request and cached in fields. Play record is returned only for a logged-in user. It also
 * supplies the parent's hooks: app name, base URL, statistics path, error handler, config handler
 * and cookie interceptor. Every lookup except the cookie service goes through one synchronized
 * method, so each cached field is created at most once.
 */
package com.ximalaya.kidknowledge.app;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.config.StatisticConfig;
import com.ximalaya.kidknowledge.error.ErrorHandler;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.config.ConfigAccessor;
import com.ximalaya.kidknowledge.service.config.ConfigManagerClient;
import com.ximalaya.kidknowledge.service.cookie.CookieSyncHelper;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.utils.CookieInterceptor;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.cache.ResultCallback;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.service.ServiceManager;
import com.ximalaya.ting.android.config.service.ConfigService;

public class AppServiceManager extends ServiceManager {

    private AccountDelegate accountService;
    private CourseDownloadManager downloadService;
    private ConfigAccessor configAccessor;
    private LocalStorage storageService;

    public AppServiceManager(BaseApplication application) {
        super(application);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(@NonNull String name) throws IllegalStateException {
        // The cookie service waits for its connection, which only the main thread delivers: not under the lock, or a
        // main-thread call for any other service would wait on this one forever.
        if (ServiceKeys.cookieKey.equals(name)) {
            return (T) CookieSyncHelper.getInstance(application).getService();
        }
        return getLockedService(name);
    }

    /**
     * Synchronized on this manager, so two threads asking for the same service cannot both see a
     * null field and create two instances. Keys are compared case-sensitively, except storage,
     * which uses equalsIgnoreCase, so "Storage" also matches.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> T getLockedService(@NonNull String name) {
        if (ServiceKeys.accountKey.equals(name)) {
            if (accountService == null) {
                accountService = new AccountDelegate();
            }
            return (T) accountService;
        } else if (ServiceKeys.playRecordKey.equals(name)) {
            if (accountService == null) {
                accountService = new AccountDelegate();
            }
            if (accountService.isLoggedIn()) {
                return (T) PlayRecordBinderMaster.getInstance(application);
            } else {
                return null;
            }
        } else if (ServiceKeys.downloadKey.equals(name)) {
            if (downloadService == null) {
                downloadService = new CourseDownloadManager();
            }
            return (T) downloadService;
        } else if (ServiceKeys.localConfigKey.equals(name)) {
            if(configAccessor == null){
                // The accessor is a shared singleton; the field only caches the reference.
                configAccessor = ConfigManagerClient.getInstance();
            }
            return (T) configAccessor;
        } else if (ServiceKeys.storageKey.equalsIgnoreCase(name)) {
            if (storageService == null) {
                storageService = createStorage();
            }
            return (T) storageService;
        }
        // Any other name is passed unchanged to the parent implementation, which decides what to
        // return or throw.
        return super.getService(name);
    }

    /**
     * Protected so a subclass can supply a different LocalStorage; it is called at most once, on
     * the first storage lookup, while the lock is held.
     */
    protected LocalStorage createStorage() {
        return new LocalStorage(application);
    }

    @Override
    protected String getAppName() {
        // Returns an empty string rather than a user agent until the device has a token.
        if (DeviceInfoUtil.hasDeviceToken(application)) {
            return DeviceInfoUtil.getBilyUserAgent(application);
        }
        return "";
    }

    @Override
    protected String getAppSecret() {
        // Returns the current base URL from the domain manager; getPlatform appends the statistics
        // log path to this same value.
        return com.ximalaya.kidknowledge.network.QxtDomainManager.Companion.getInstance().getBaseUrl();
    }

    @Override
    protected String getPlatform() {
        return getAppSecret()+StatisticConfig.STATISTIC_LOG_PATH;
    }

    /**
     * 自定义公用请求处理
     */
    @Override
    protected ResultCallback getHttpRequestProvider() {
        return new ErrorHandler();
    }

    @Override
    protected ConfigService getConfigHandler() {
        // The anonymous ConfigService builds its query request from the request factory entry
        // named configQuery.
        return new ConfigService(application, httpService) {
            @Override
            public HttpRequest createRequest() {
                return UploadRequest.createRequest(RequestFactory.get("configQuery"));
            }
        };
    }

    @Override
    protected CookieInterceptor getHttpInterceptor() {
        return new CookieInterceptor(application);
    }

}
