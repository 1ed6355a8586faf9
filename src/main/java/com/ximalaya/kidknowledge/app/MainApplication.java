/*
 * Starts the app's subsystems according to the process it runs in. onCreate reads channel data
 * from the APK and sets up AccountManager before super.onCreate. It then calls initDebug in the
 * main process, initWithCookies in the player process or initBasic in the play-record process, and
 * installs SmartRefreshLayout defaults in every process. The main-process path also registers
 * routes, a local receiver for task messages, and foreground and background callbacks that start
 * and stop TaskMessageManager. The onFinished callback initializes MMKV, the player and the
 * statistics config, and startActivity passes each intent through RouterFacade before launching
 * it.
 */
package com.ximalaya.kidknowledge.app;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sina.util.dnscache.DNSCache;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.mmkv.MMKV;
import com.ximalaya.kidknowledge.bean.usertrack.UserTrackManager;
import com.ximalaya.kidknowledge.channel.ChannelHolder;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.UserAgent;
import com.ximalaya.kidknowledge.network.UserTrackRetrofitManager;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.classlist.ClassListActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassDetailActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.member.ClassMemberActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.member.MemberPageActivity;
import com.ximalaya.kidknowledge.pages.login.password.AccountActivity;
import com.ximalaya.kidknowledge.pages.login.password.PasswordActivity;
import com.ximalaya.kidknowledge.pages.mine.remark.ModifyRemarkActivity;
import com.ximalaya.kidknowledge.pages.train.member.TrainMemberActivity;
import com.ximalaya.kidknowledge.pages.train.study.UnSupportedTaskActivity;
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentDetailActivity;
import com.ximalaya.kidknowledge.service.TaskMessageManager;
import com.ximalaya.kidknowledge.service.account.AccountProvider;
import com.ximalaya.kidknowledge.service.account.LoginRouteHandler;
import com.ximalaya.kidknowledge.service.account.MobileLoginTask;
import com.ximalaya.kidknowledge.service.cookie.CookieSyncManager;
import com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.service.player.PushInitializer;
import com.ximalaya.kidknowledge.service.record.LearningTimeRecordManager;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.tasktoast.TaskToastDialog;
import com.ximalaya.kidknowledge.utils.AppForegroundMonitor;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.EnterpriseIdHelper;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.PlayerNetParamProviderImpl;
import com.ximalaya.kidknowledge.utils.ProcessUtils;
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper;
import com.ximalaya.kidknowledge.utils.UrlConfigManager;
import com.ximalaya.kidknowledge.utils.XiMaCookieManager;
import com.ximalaya.kidknowledge.widgets.smartrefresh.SmartRefreshFooter;
import com.ximalaya.kidknowledge.widgets.smartrefresh.SmartRefreshHeader;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountConfig;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.service.ServiceManager;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.AppConfig;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ThirdPartyConfig;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteConfig;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;
import com.ximalaya.ting.android.xdcs.upload.ErrorUploadManager;
import com.ximalaya.ting.android.xdcs.upload.RequestCustomizer;
import com.ximalaya.ting.android.xdcs.upload.UploadConfig;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RouteConfig(scheme = "bily")
public class MainApplication extends BaseApplication {

    private static final String rxJavaExceptionTag = "RxJavaException";

    private final String baseClientName;

    public MainApplication() {
        baseClientName = "sBaseClient";
    }

    /**
     * Casts the BaseApplication singleton, so it throws ClassCastException if the running
     * application object is not a MainApplication.
     */
    public static MainApplication getInstance() {
        return (MainApplication) BaseApplication.getInstance();
    }

    /**
     * The enterprise id of the logged-in user; null while nobody is logged in.
     */
    public Long getCropId() {
        // Any negative id from EnterpriseIdHelper becomes null, while zero and positive ids are
        // boxed, so -1 gives null and 0 gives 0.
        long enterpriseId = EnterpriseIdHelper.getEnterpriseId();
        return enterpriseId < 0 ? null : enterpriseId;
    }

    /**
     * "production" on a production channel, "development" on any other.
     */
    public String getEnvironment() {
        return ChannelHolder.Companion.getCurrentChannelLazy().isOnline() ? "production" : "development";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context already attached, and it must finish before any
        // class kept in a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Runs before the account setup and super.onCreate, so the channel, channel source and
        // sub-channel are already set when BaseApplication's own startup runs.
        initChannelFromApk();
        // 初始化AccountManager
        AccountConfig accountConfig = new AccountConfig.Builder(this, "ximalaya")
                .setProvider(new AccountProvider())
                .build();
        // AccountManager is initialized before super.onCreate, so it is already in place when
        // BaseApplication's startup runs.
        AccountManager.init(accountConfig);

        super.onCreate();

        KidUtils.initSdksIfAgreed();

        // A process matching none of the three names runs only the steps outside this branch; the
        // play-record process gets no cookie sync or background tasks, and only the main process
        // registers routes, the receiver and user tracking.
        if (ProcessUtils.Companion.getPROCESS_NAME_MAIN().equals(getCurrentProcessName())) {
            initDebug();
        } else if (ProcessUtils.Companion.getPlayerProcessName().equals(getCurrentProcessName())) {
            initWithCookies();
        } else if (ProcessUtils.Companion.getPlayRecordProcessName().equals(getCurrentProcessName())) {
            initBasic();
        }

        // Runs in every process, whichever branch was taken above.
        setupSmartRefresh();
    }

    private void setupSmartRefresh() {
        // These setters are static, so the defaults apply to every SmartRefreshLayout constructed
        // after this call, not to layouts that already exist.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> applyRefreshDefaults(context, layout));
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> createRefreshHeader(context, layout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> createRefreshFooter(context, layout));
    }

    /**
     * Load-more starts disabled, but auto load-more and load-more on short content are preset on,
     * so a page that enables load-more gets both; a drag rate of 0.7 moves the content 0.7 pixels
     * per pixel of finger travel, and the header is 54 dp tall.
     */
    private static void applyRefreshDefaults(Context context, RefreshLayout layout) {
        layout.setDragRate(0.7f);
        layout.setEnableLoadMore(false);
        layout.setEnableAutoLoadMore(true);
        layout.setEnableOverScrollBounce(false);
        layout.setEnableLoadMoreWhenContentNotFull(true);
        layout.setHeaderHeight(54.0f);
    }

    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        return new SmartRefreshHeader(context);
    }

    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        return new SmartRefreshFooter(context);
    }

    private void initDnsCache() {
        DNSCache.init(this, "qxt", "7", new DNSCache.ICommonCookieCallBack() {
            @Override
            public String getCommonCookieInner() {
                return XiMaCookieManager.Companion.getINSTANCE().buildQueryString(true, getApplicationContext());
            }
        });
    }

    private void initXdcsUpload() {
        ErrorUploadManager.getInstance().setConfig(new UploadConfig() {

            @Override
            public String getUrl() {
                return UrlConfigManager.getInstance().getUploadUrl();
            }

            @Override
            public OkHttpClient getHttpClient() {
                return BaseCall.getInstanse().getOkHttpClient();
            }

            @Override
            public RequestCustomizer getRequestCustomizer() {
                return new RequestCustomizer() {
                    @Override
                    public void customize(Request.Builder builder) {
                        builder
                                .header("Cookie", XiMaCookieManager.Companion.getINSTANCE().buildQueryString(true, MainApplication.getInstance()))
                                .header("Cookie2", "$version=1")
                                .header("Accept", "*/*")
                                .header("user-agent", UserAgent.UserAgentCompanion.getUserAgent(MainApplication.getInstance()));

                    }
                };
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * Minimal setup for the play-record process; encryption comes first, and initNetworkConfig
     * runs last, setting the domain environment and scheme again and then setting up Retrofit from
     * them.
     */
    protected void initBasic() {
        initEncryption();
        initNetworkEnvironments();
        initLoginMode();
        initNetworkConfig();
    }

    /**
     * Same sequence as initBasic, for the player process, followed by pushing cookies to the
     * cookie service and starting the background account and cookie fetch; both come after
     * initNetworkConfig, so the domain manager is configured by the time initBackgroundTasks reads
     * its base URL.
     */
    protected void initWithCookies() {
        initEncryption();
        initNetworkEnvironments();
        initLoginMode();
        initNetworkConfig();
        syncCookiesToService();
        initBackgroundTasks();
    }

    /**
     * Full setup for the main process; encryption is set up before LeakCanary and all network
     * steps, and the LoginRouteHandler interceptor is registered before the routes.
     */
    protected void initDebug() {
        initEncryption();
        LeakCanary.install(this);
        initNetworkEnvironments();
        initRxErrorHandler();
        initLoginMode();
        // Turns off remote debugging of WebView contents for the whole process.
        WebView.setWebContentsDebuggingEnabled(false);
        // RxJavaPlugins keeps a single error handler, so this call replaces the one set by
        // initRxErrorHandler two steps earlier, and the exiting variant is the one in effect.
        initRxErrorHandlerWithExit();
        initNetworkConfig();
        initDownloads();
        RouterFacade.registerInterceptor(new LoginRouteHandler());
        syncCookiesToService();
        initUserTrack();
        KidUtils.initSecondaryServices();
        registerActivityLifecycleCallbacks(new AppForegroundMonitor.ForegroundTracker());
        registerRouterActivities();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // with the action "action.recivemessage" reach taskMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(taskMessageReceiver, new IntentFilter("action.recivemessage"));
        // Going to the background stops TaskMessageManager and closes any task toast, and the
        // foreground callback below starts TaskMessageManager again; returning null satisfies
        // Function0<Unit>.
        AppForegroundMonitor.INSTANCE.getBackgroundCallbacks().add(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                TaskMessageManager.INSTANCE.stop();
                TaskToastDialog.Companion.getINSTANCE().dismiss();
                return null;
            }
        });
        AppForegroundMonitor.INSTANCE.getForegroundCallbacks().add(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                TaskMessageManager.INSTANCE.start();
                return null;
            }
        });
    }

    /**
     * Shows a task toast only when the intent and its action are present and match,
     * AppConstants.SESSION_COUNT is not zero, the "extra.message" parcel is present, the app is in
     * the foreground and no toast is already showing; a message that arrives while one is showing
     * is dropped, not queued.
     */
    private BroadcastReceiver taskMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (intent.getAction() == null) return;

            if (!intent.getAction().equals("action.recivemessage")) return;

            if (AppConstants.SESSION_COUNT == 0) return;

            TaskMessageManager.Message msg = intent.getParcelableExtra("extra.message");
            if (msg == null) return;

            if (AppForegroundMonitor.INSTANCE.isForeground()) {
                if (!TaskToastDialog.Companion.getINSTANCE().isShowing()) {
                    TaskToastDialog.Companion.getINSTANCE().show(msg);
                }
            }
        }
    };

    /**
     * Maps each route name to its activity class for RouterFacade; "password" is the only route
     * registered with false as the second argument, and the ten others use true.
     */
    private void registerRouterActivities() {
        RouterFacade.registerRoute("password", false, PasswordActivity.class, null);
        RouterFacade.registerRoute("account", true, AccountActivity.class, null);
        RouterFacade.registerRoute("class_list", true, ClassListActivity.class, null);
        RouterFacade.registerRoute("class_detail", true, ClassDetailActivity.class, null);
        RouterFacade.registerRoute("class_member", true, ClassMemberActivity.class, null);
        RouterFacade.registerRoute("member_page", true, MemberPageActivity.class, null);
        RouterFacade.registerRoute("modify_remark", true, ModifyRemarkActivity.class, null);
        RouterFacade.registerRoute("train_member", true, TrainMemberActivity.class, null);
        RouterFacade.registerRoute("unsupport_task", true, UnSupportedTaskActivity.class, null);
        RouterFacade.registerRoute("user_comment_detail", true, UserCommentDetailActivity.class, null);
        RouterFacade.registerRoute("audio_detail", true, AudioPlayActivity.class, null);
    }

    private void startBackgroundService() {
        PushInitializer pushInitializer = PushInitializer.INSTANCE;
        pushInitializer.init(this, null);
        pushInitializer.registerRouterHandler();
        pushInitializer.bindAccount(this);
    }

    /**
     * Called first in each of the three process branches.
     */
    private void initEncryption() {
        EncryptUtil encryptUtil = EncryptUtil.getInstance(this);
        encryptUtil.init(this, null);
    }

    private void initLoginMode() {
        boolean isProduction = ChannelHolder.Companion.getCurrentChannelLazy().isOnline();
        // Sets the cookie manager's retry count to 1 on a production channel and 4 on any other.
        XiMaCookieManager.Companion.getINSTANCE().setRetryCount(isProduction ? 1 : 4);
    }

    private void initNetworkEnvironments() {
        // The scheme is HTTPS when AppConstants.ENABLED is true and HTTP otherwise, but
        // initNetworkConfig, which each branch calls afterwards, sets HTTPS on the domain manager
        // again, so HTTPS is the scheme left in effect.
        QxtDomainManager.Scheme scheme = AppConstants.ENABLED ? QxtDomainManager.Scheme.HttpsScheme.INSTANCE : QxtDomainManager.Scheme.HttpScheme.INSTANCE;
        QxtDomainManager.Companion.getInstanceLazy().setScheme(scheme);
        // Production channels use the production environment and all others the test environment;
        // initNetworkConfig makes this same choice again.
        if (ChannelHolder.Companion.getCurrentChannelLazy().isOnline()) {
            QxtDomainManager.Companion.getInstanceLazy().setEnvironment(QxtDomainManager.Environment.ProductionEnvironment.INSTANCE);
        } else {
            QxtDomainManager.Companion.getInstanceLazy().setEnvironment(QxtDomainManager.Environment.TestEnvironment.INSTANCE);
        }
    }

    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Thread currentThread = Thread.currentThread();
                // Only errors raised on the main thread are passed to that thread's
                // uncaught-exception handler; errors on other threads are dropped silently.
                if (currentThread == Looper.getMainLooper().getThread()) {
                    currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, throwable);
                }
            }
        });
    }

    private void initUserTrack() {
        // Turns off immediate upload of user-track events, and enables tracking through
        // UserTrackRetrofitManager only on a production channel.
        UserTrackManager.Companion.getInstance().setUploadImmediately(false);
        UserTrackRetrofitManager.UserTrackRetrofitManagerCompanion.getInstance().setTrackingEnabled(ChannelHolder.Companion.getCurrentChannelLazy().isOnline());
    }

    private void initRxErrorHandlerWithExit() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Every error is printed first; only on the main thread is it then passed to the
                // uncaught-exception handler, and if that handler returns, System.exit(0) ends the
                // process. Errors on other threads are only printed.
                throwable.printStackTrace();

                Thread currentThread = Thread.currentThread();
                if (currentThread == Looper.getMainLooper().getThread()) {
                    currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, throwable);
                    System.exit(0);
                }
            }
        });
    }

    private void scheduleLearningTimeCacheLoad() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LearningTimeRecordManager().asyncReadDiskCacheToMemory(getApplicationContext(), new Function1<LearningTimeRecordManager, Unit>() {
                    @Override
                    public Unit invoke(LearningTimeRecordManager manager) {
                        manager.commit(true);
                        return null;
                    }
                });
            }
        }, 1000 * 3);
    }

    private void initNetworkConfig() {
        final QxtDomainManager domainManager = QxtDomainManager.Companion.getInstanceLazy();
        // Both branches leave the scheme as HTTPS; only the environment depends on the channel.
        QxtDomainManager.Scheme scheme = QxtDomainManager.Scheme.HttpsScheme.INSTANCE;
        boolean isProduction = ChannelHolder.Companion.getCurrentChannelLazy().isOnline();
        if (isProduction) {
            scheme = QxtDomainManager.Scheme.HttpsScheme.INSTANCE;
            domainManager.setEnvironment(QxtDomainManager.Environment.ProductionEnvironment.INSTANCE);
        } else {
            domainManager.setEnvironment(QxtDomainManager.Environment.TestEnvironment.INSTANCE);
        }
        domainManager.setScheme(scheme);

        // Retrofit is set up last, after the environment and scheme on the shared domain manager
        // are set.
        QxtRetrofitManager.Companion.init(domainManager);
    }

    private void syncCookiesToService() {
        // If no cookie service is registered under ServiceKeys.cookieKey, nothing is synced.
        CookieSyncManager cookieSyncManager = (CookieSyncManager) getService(ServiceKeys.cookieKey);
        if (cookieSyncManager == null) return;

        XiMaCookieManager cookieManager = XiMaCookieManager.Companion.getINSTANCE();
        // The same cookie string, built from the application context, is set for each domain; a
        // RemoteException from one domain is printed and the loop moves on to the next.
        for (String domain : XiMaCookieManager.Companion.getDomains()) {
            String cookie;
            try {
                cookie = cookieManager.buildQueryString(true, this);
                cookieSyncManager.setCookie(domain, cookie);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initDownloads() {
        startDownloadService();
    }

    private void startDownloadService() {
        DownloadRecordManager.initDownloader();
    }

    @Override
    public void registerActivityCounter() {
        super.registerActivityCounter();
        // Registers MobileLoginTask with AccountManager after the base counter setup.
        AccountManager.register(new MobileLoginTask());
    }

    @Override
    public void onFinished() {
        // MMKV.initialize runs before super.onFinished and before the player and statistics setup,
        // so MMKV is ready by the time they run.
        MMKV.initialize(this);
        super.onFinished();

        initPlayer();
        initStatistics();
    }

    private void initStatistics() {
        ThirdPartyConfig.Builder builder = new ThirdPartyConfig.Builder(this);
        builder.setAppId("YOUR_APP_ID");
        builder.setAppKey("YOUR_APP_KEY");
        builder.setAppSecret("YOUR_APP_SECRET");
        AppConfig.init(builder.build());
    }

    @Override
    public void onRetry() {
        super.onRetry();
    }

    @Override
    public void onResumed() {
        super.onResumed();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // After the base cancellation, tears down the play-record helper registered as
        // "playrecord", if there is one.
        if (getService("playrecord") != null) {
            PlayRecordBinderMaster serviceHelper = (PlayRecordBinderMaster) getService("playrecord");
            if (serviceHelper != null) {
                serviceHelper.destroy();
            }

        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Each intent is first resolved by RouterFacade; if no activity handles the result,
            // the exception is printed and a long toast saying the page cannot be opened is shown
            // instead of a crash.
            super.startActivity(RouterFacade.resolveIntent(this, intent));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开这个页面", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppForeground() {
        super.onAppForeground();
    }

    @Override
    public void onAppResumed() {
        super.onAppResumed();
    }

    @Override
    public void onAppStopped() {
        super.onAppStopped();
    }

    @Override
    public void onAppBackground() {
        super.onAppBackground();
    }

    @Override
    protected ServiceManager createServiceManager() {
        return new AppServiceManager(this);
    }

    private void initBackgroundTasks() {
        // Runs on the thread pool, not the caller's thread: it fetches the account from the
        // "account" service, then asks the "cookie" service for the cookie of the domain manager's
        // base URL; a RemoteException is only printed.
        ThreadPoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AccountService accountService = (AccountService) getService("account");
                accountService.getAccount();
                try {
                    if (getService("cookie") != null) {
                        ((ICookieSyncManager) getService("cookie"))
                                .getCookie(QxtDomainManager.Companion.getInstanceLazy().getBaseUrl());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // The player network-parameter provider is set right away on the calling thread, without
        // waiting for the pooled task.
        CommonRequest.setPlayerNetParamProvider(new PlayerNetParamProviderImpl());
    }

    private void initPlayer() {
        // Sets the system property that asks java.util.Arrays to sort objects with the legacy
        // merge sort instead of TimSort, for the whole process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        XMediaPlayerConstants.resetCacheDir(this);
        BaseCall.init(this);
        final XmPlayerManager playerManager = XmPlayerManager.getInstance(this);
        // The listener is added before init, so list play mode is set once the player service
        // connects.
        playerManager.addOnConnectedListener(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
            }
        });
        playerManager.init();
        playerManager.setCommonBusinessHandle(new IXmCommonBusinessHandle() {
            @Override
            public void isOldTrackDownload(Track track) {

            }

            @Override
            public String getDownloadPlayPath(Track track) {
                return null;
            }

            @Override
            public void closeApp() {

            }
        });
    }


    // Reads the channel from an APK entry named like "qxt__<channel>__<channelType>".
    private void initChannelFromApk() {
        String apkPath = getApplicationInfo().sourceDir;
        String zipdata = "";
        String channelType = "";
        String channel = "";
        ZipFile zipfile = null;
        // Takes the first APK entry whose name contains "qxt__" anywhere; any error while opening
        // or reading the APK leaves zipdata empty, and the finally block closes the file either
        // way.
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("qxt__")) {
                    zipdata = entryName;
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (Exception e) {

            }
        }

        if (!TextUtils.isEmpty(zipdata)) {
            // Example: an entry "META-INF/qxt__abc__free" splits into "META-INF/qxt", "abc" and
            // "free", giving channel "abc" and type "free"; any parts after the third are ignored.
            String[] split = zipdata.split("__");
            if (split.length >= 3) {
                channel = split[1].trim();
                channelType = split[2].trim();
                // zipdata is reused to hold the display name that AppUtils gives for the channel;
                // if that name is empty, the fallback source name is used while channel and type
                // keep their parsed values.
                zipdata = AppUtils.getChannelName(channel);
            } else {
                // With fewer than three parts nothing is parsed, so all three fallbacks below
                // apply.
                zipdata = "";
            }
        }


        // The fallbacks are "corp" for the channel, "官网渠道" for the name passed to setChannelSource, and
        // "multi" for the type passed to setSubChannel.
        setChannel(TextUtils.isEmpty(channel) ? "corp" : channel);
        setChannelSource(TextUtils.isEmpty(zipdata) ? "官网渠道" : zipdata);
        setSubChannel(TextUtils.isEmpty(channelType) ? "multi" : channelType);

    }
}
