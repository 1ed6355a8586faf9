/*
 * Collects tracking events, matches them against a downloaded tracking configuration and hands the
 * resulting UploadEvent JSON to the configured network delegate. View-layer events arrive as
 * MSG_HANDLE_EVENT and hand-built events from EventBuilder arrive as MSG_UPLOAD_EVENT. Both are
 * handled on one HandlerThread, whose TraceHandler runs dispatchEvent, processEvent and
 * saveAndUpload one message at a time. Until the local configuration is loaded and pageReady is
 * set, incoming events wait in pendingEvents, and setConfigData re-posts them. Server version
 * checks go through ConfigUploader, their outcomes are handled in the MSG_CONFIG_RESULT and
 * MSG_DOWNLOAD_RESULT cases, and RetryScheduler backs off failed attempts. init must run first,
 * because most other calls read the context and config it stores.
 */
package com.ximalaya.ting.android.xmtrace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.ximalaya.ting.android.timeutil.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.source.EventDispatcher;
import com.ximalaya.ting.android.xmtrace.source.TraceCache;
import com.ximalaya.ting.android.xmtrace.source.TraceSourceManager;
import com.ximalaya.ting.android.xmtrace.storage.EventStore;
import com.ximalaya.ting.android.xmtrace.util.AppInfo;
import com.ximalaya.ting.android.xmtrace.util.NetUtil;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.model.SampleTraceData;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog;
import com.ximalaya.ting.android.xmutil.NetworkChangeListener;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.ServiceUtils;
import com.ximalaya.ting.android.xmutil.app.AppForegroundListener;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is reached through getInstance; the holder class creates it, and with it the
 * event thread, on first use.
 */
public class TraceApi {

    private static final String TAG = "XMTraceApi";
    private static final int BACKOFF_FIRST_MS = 2 * 60 * 1000; // 首次退避：2 分钟
    private static final int MAX_RETRY_COUNT = 10;
    private Context context;
    private String deviceId;
    private ThreadPoolExecutor uploadExecutor;
    private TraceHandler traceHandler;
    private TraceConfig config;
    private boolean debug = false;
    // 是否启动埋点功能 受接口下发配置与手动关闭状态控制
    private boolean trackEnabled = true;
    /**
     * Cleared when initLogicPagesAsync starts and set once a local load finishes; dispatchEvent
     * queues events while it is false.
     */
    private boolean pageReady = false;
    /**
     * Parsed tracking configuration; while it is null, dispatchEvent queues events instead of
     * matching them. It is written by setConfigData and read from the event thread and worker
     * threads.
     */
    private volatile ConfigDataModel configData;
    /**
     * Events that arrived before the configuration was ready; the list is created lazily and
     * capped at 150 entries by addPendingEvent.
     */
    private CopyOnWriteArrayList<Event> pendingEvents;
    /**
     * Slot 0 counts finished local configuration loads, and slot 1 is set to 2 once the server
     * reports a native version; shouldUpdateConfig and loadConfigOnce combine the two to decide
     * whether a download is needed.
     */
    private AtomicIntegerArray readyState = new AtomicIntegerArray(2);
    private final Object executorLock = new Object();
    /**
     * Set by initSdk and also by the early exits of init, so isInitialized turns true even when
     * tracking stayed off.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private double ratioX;
    private double ratioY;
    private boolean firstLaunch = true;
    /**
     * Server-synchronised time taken when the class is first loaded; getSessionId returns it and
     * every UploadEvent carries it, so all events of one process share it.
     */
    private static long sessionStartTime = ServerTimeSync.currentTime();
    private boolean pageTraceEnabled = true;
    private boolean dataCollectEnabled = true;

    /**
     * Start of the 10-second window used by warnConfigMissing; the first toast can come no sooner
     * than 10 seconds after the instance is created.
     */
    private long lastCheckTime = System.currentTimeMillis();
    private boolean traceEnabled = false;
    private boolean uploadEnabled = true;
    private boolean realtimeEnabled = true;
    /**
     * Set by checkTrace; only the first call performs the server checks.
     */
    private volatile boolean configChecked = false;
    private long lastTimestamp;
    /**
     * Time of the last network-triggered download, used for a 2-second debounce in
     * registerNetworkListener.
     */
    private long lastNetworkTime = 0;
    private boolean inDebugMode = false;

    /**
     * Message codes handled in TraceHandler.handleMessage; each case below states what it expects
     * in msg.obj.
     */
    private static final int MSG_CONFIG_LOADED = 1;
    static final int MSG_INIT_LOGIC_PAGES = 2;
    public static final int MSG_DEBUG_LOG = 3;
    static final int MSG_HANDLE_EVENT = 4;
    private static final int MSG_UPLOAD_EVENT = 5;
    private static final int MSG_LIFECYCLE = 8;
    private static final int MSG_FLUSH = 32;

    static final int MSG_DOWNLOAD_RESULT = 48;
    static final int MSG_CONFIG_RESULT = 49;
    static final int MSG_RECHECK_CONFIG = 50;
    static final int MSG_CLEAR_DB = 51;
    /**
     * Interval at which schedulePendingFlush re-checks page events that are waiting for data.
     */
    private static final long RETRY_DELAY_MS = 3000;
    static final int MSG_UPLOAD_PENDING = 52;
    /**
     * Page exposure events waiting for their DataProvider to return data, keyed by
     * getPageObjStringValue, so a newer event for the same page replaces the older one.
     */
    private ConcurrentMap<String, Event> pendingPages = new ConcurrentHashMap<>();

    /**
     * Type tags passed to the network delegate: saveAndUpload sends events with metaId 0 as
     * noTrack and all others as vtTrack.
     */
    static final String VT_TRACK_TYPE = "vtTrack";
    static final String NO_TRACK_TYPE = "noTrack";
    private Gson gson = new Gson();

    /**
     * Prop key whose value EventBuilder.build copies onto the source view through
     * AutoTraceHelper.setViewUbtTraceId.
     */
    private static final String UBT_TRACE_ID_KEY = "ubtTraceId";

    /**
     * Passed as arg1 of MSG_LIFECYCLE when the app goes to the background; the foreground path
     * passes 9.
     */
    public static final int MSG_BACKGROUND_FLAG = 0x10;
    public static final int MSG_RN_CALLBACK = 0x12;

    /**
     * Preference key recording that the old event store has been uploaded and emptied; see initSdk
     * and clearDbCache.
     */
    static final String CLEAR_DB_CACHE_KEY = "clear_db_cache";
    private boolean dbCacheCleared = false;
    private long lastEventId = -1;

    /**
     * 重试调度器
     */
    static class RetryScheduler {
        /**
         * One shared instance holds the failure count used by every retry path in this class.
         */
        static RetryScheduler INSTANCE = new RetryScheduler();
        static final int LEVEL_SHORT = 1;
        static final int LEVEL_LONG = 2;
        /**
         * Last level passed to scheduleRetry: LEVEL_SHORT repeats the native version query, and
         * LEVEL_LONG re-downloads the active configuration version.
         */
        private int level = 0;

        // 下载失败计数
        private int failCount = 0;

        static RetryScheduler getInstance() {
            return INSTANCE;
        }

        /**
         * Stores the level, then posts one delayed attempt whose delay comes from computeDelay.
         * The runnable reads level when it runs, so a later call with another level changes what
         * earlier pending runnables do. If the network is down when the runnable fires, the
         * attempt is skipped and nothing new is scheduled.
         */
        public void scheduleRetry(int level) {
            this.level = level;
            if (TraceApi.getInstance().getHandler() == null) {
                return;
            }
            long delay = computeDelay();
            // A zero delay means failCount is 0, so no retry is posted.
            if (delay == 0) {
                return;
            }
            TraceApi.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ViewTraceUtils.isNetworkConnected(TraceApi.getInstance().getContext())) {
                        return;
                    }
                    if (RetryScheduler.this.level == LEVEL_SHORT) {
                        TraceApi.getInstance().downloadConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, TraceApi.getInstance().getConfig().getAppVersion(), null));
                    } else {
                        TraceApi.getInstance().handleVersionUpdate(TraceApi.getInstance().getConfig().getActiveVersionInfo());
                    }
                }
            }, delay);
        }

        /**
         * 当前已失败次数
         *
         * @return
         */
        int getFailCount() {
            return this.failCount;
        }

        /**
         * 重置所有状态
         */
        void reset() {
            // Only the failure count is reset; level keeps its last value.
            clearFailCount();
        }

        /**
         * 累加失败计数
         */
        void incrementFailCount() {
            failCount++;
        }

        /**
         * 清零失败计数
         */
        void clearFailCount() {
            failCount = 0;
        }

        /**
         * 计算当前应等待的延迟毫秒数
         * 返回 0 表示计数为 0，不需要重试
         */
        private long computeDelay() {
            // The delay doubles over the first three failures and then levels off: failCount 1
            // gives 2 minutes, 2 gives 4, 3 gives 8, and 4 or more give 20 minutes (1,200,000 ms).
            // Counts at or below zero give 0.
            if (failCount <= 0) {
                return 0;
            }
            if (failCount == 1) {
                return 2 * 60 * 1000L;
            } else if (failCount == 2) {
                return 4 * 60 * 1000L;
            } else if (failCount == 3) {
                return 8 * 60 * 1000L;
            } else {
                // 4 次及以上，间隔均为 20 分钟
                return 20 * 60 * 1000L;
            }
        }
    }

    /**
     * Starts the event thread at maximum priority and binds TraceHandler to its looper, so every
     * message handled below runs on that one thread in posting order.
     */
    private TraceApi() {
        HandlerThread handlerThread = new HandlerThread("xm_trace_event_thread");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        traceHandler = new TraceHandler(handlerThread.getLooper());
    }

    class TraceHandler extends Handler {

        TraceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //根据事件创建UploadEvent对象
                case MSG_HANDLE_EVENT: {
                    // A payload of the wrong type ends handling of this message without further
                    // effect.
                    if (!(msg.obj instanceof Event)) {
                        return;
                    }
                    Event event = (Event) msg.obj;
                    dispatchEvent(event);
                    break;
                }
                // Carries events that are already in upload form, from EventBuilder.dispatch and
                // reportRnEvent; they bypass configuration matching.
                case MSG_UPLOAD_EVENT: {
                    if (!(msg.obj instanceof UploadEvent)) {
                        return;
                    }
                    UploadEvent uploadEvent = (UploadEvent) msg.obj;
                    saveAndUpload(uploadEvent);
                    break;
                }
                // Carries page exposure events released by flushPendingPages; any exception is
                // logged and the thread moves on to the next message.
                case MSG_UPLOAD_PENDING: {
                    if (!(msg.obj instanceof Event)) {
                        return;
                    }
                    Event pendingEvent = (Event) msg.obj;
                    try {
                        reportExposureEvent(pendingEvent);
                    } catch (Exception e) {
                        ViewTraceUtils.logError(e);
                    }
                    break;
                }
                case MSG_DOWNLOAD_RESULT: {
                    if (!(msg.obj instanceof ConfigUploader.UploadTask)) {
                        return;
                    }
                    ConfigUploader.UploadTask task = (ConfigUploader.UploadTask) msg.obj;
                    // A resultCode of 0 means the download worked. A native result replaces the
                    // configuration and persists its version as active, while an RN result goes to
                    // RNConfigManager. In both cases the retry failure count is cleared.
                    if (task.resultCode == 0) {
                        if (!task.isRn) {
                            // A native success without a model leaves the current configuration in
                            // place.
                            if (task.model != null) {
                                setConfigData(task.model.initLogicPages());
                                config.setActiveVersionInfo(task.info);
                                config.saveVersionInfo(getContext(), task.info);
                            }
                        } else {
                            RNConfigManager.getInstance().updateVersionInfo(task.info);
                        }
                        RetryScheduler.getInstance().reset();
                        break;
                    }
                    // Native download failures back off at LEVEL_LONG, which re-downloads the
                    // active version; RN failures are only reported.
                    if (!task.isRn) {
                        RetryScheduler.getInstance().incrementFailCount();
                        RetryScheduler.getInstance().scheduleRetry(RetryScheduler.LEVEL_LONG);
                    }
                    // 配置文件下载失败上报
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("os", task.info.getBundle() + "");
                    if (!task.isRn) {
                        hashMap.put("result", task.resultCode + "， isRn:" + task.isRn);
                    } else {
                        hashMap.put("result", task.resultCode);
                    }
                    if (!TextUtils.isEmpty(task.info.bundleVersion)) {
                        hashMap.put("version", task.info.bundleVersion);
                    }
                    hashMap.put("errMsg", task.errMsg);
                    hashMap.put("cid", task.info.cid);
                    if (!TextUtils.isEmpty(task.value)) {
                        hashMap.put("value", task.value);
                    }
                    if (!task.isRn) {
                        hashMap.put("localCid", config.getCid());
                    }
                    config.getNetworkDelegate().trackEventWithProps("download", "traceConfig", hashMap);
                    break;
                }
                case MSG_CONFIG_RESULT: {
                    // The payload is a three-element array: the success flag, the queried OsInfo
                    // and, on success, the VersionInfos. Any other length is ignored.
                    Object[] objs = (Object[]) msg.obj;
                    if (objs.length != 3) {
                        return;
                    }
                    boolean success = (Boolean) objs[0];
                    ConfigInfo.OsInfo osInfo = (ConfigInfo.OsInfo) objs[1];
                    ConfigInfo.VersionInfos infos = success && objs[2] != null ? (ConfigInfo.VersionInfos) objs[2] : null;

                    // A failed native query backs off at LEVEL_SHORT, which repeats the version
                    // query.
                    if (!success && osInfo.type == ConfigInfo.TYPE_NATIVE) {
                        RetryScheduler.getInstance().incrementFailCount();
                        RetryScheduler.getInstance().scheduleRetry(RetryScheduler.LEVEL_SHORT);
                    }
                    // Nothing more happens without version data; a success that carries data
                    // clears the failure count.
                    if (infos == null || infos.data == null) {
                        return;
                    }
                    RetryScheduler.getInstance().reset();
                    List<ConfigInfo.VersionInfo> versionInfos = infos.data;
                    for (ConfigInfo.VersionInfo versionInfo : versionInfos) {
                        if (versionInfo.type == ConfigInfo.TYPE_NATIVE) {
                            // Setting slot 1 to 2 tells loadConfigOnce that the server has
                            // answered, so a missing local model then triggers a download of the
                            // active version.
                            readyState.set(1, 2);
                            if (shouldUpdateConfig(versionInfo)) {
                                handleVersionUpdate(versionInfo);
                            }
                        } else if (versionInfo.type == ConfigInfo.TYPE_RN) {
                            RNConfigManager.getInstance().updateConfigVersion(versionInfo.getBundle(), versionInfo);
                        }
                    }
                    // RN readiness is marked only after every returned entry has been handled.
                    RNConfigManager.getInstance().markReady();
                    break;
                }
                case MSG_CONFIG_LOADED: {
                    // pageReady is set even when no model arrived, but dispatchEvent keeps queuing
                    // events while configData is null.
                    if (!(msg.obj instanceof ConfigDataModel)) {
                        pageReady = true;
                        return;
                    }
                    // The value returned by initLogicPages is what gets stored, and storing it
                    // re-posts any queued events.
                    ConfigDataModel model = ((ConfigDataModel) msg.obj).initLogicPages();
                    setConfigData(model);
                    pageReady = true;
                    break;
                }
                case MSG_INIT_LOGIC_PAGES: {
                    if (!(msg.obj instanceof ConfigDataModel)) {
                        return;
                    }
                    setConfigData(((ConfigDataModel) msg.obj).initLogicPages());
                    break;
                }
                case MSG_RECHECK_CONFIG:
                    onStateChange(false, 0);
                    break;
                // If clearing throws, the done-flag is never written, so initSdk posts the clear
                // again on a later start.
                case MSG_CLEAR_DB:
                    try {
                        clearDbCache();
                    } catch (Exception e) {
                        ViewTraceUtils.logError(e);
                    }
                    break;
                case MSG_LIFECYCLE:
                case MSG_FLUSH:
                default:
                    break;
            }
        }
    }

    /**
     * The context and config are stored first because hasLocalConfig reads config. Tracking stops
     * early, with initialized set but no SDK setup, in two cases: the delegate reports itself
     * disabled, or the config is not tracing after isTrackingOn has been applied. Otherwise
     * initSdk runs and the explore switch is copied from AppInfo.
     */
    public void init(@NonNull Context context, @NonNull TraceConfig config) {
        this.context = context;
        // This only reflects whether the app build is debuggable; warnConfigMissing uses it to
        // decide whether to show its toast.
        traceEnabled = ViewTraceUtils.isDebuggable(context);
        this.config = config;
        this.deviceId = config.getDeviceId();
        firstLaunch = true;
        trackEnabled = hasLocalConfig();
        if (!trackEnabled) {
            initialized.set(true);
            // 本地配置不存在，关闭
            trackEnabled = false;
            return;
        }
        config.setTrackingEnabled(config.getNetworkDelegate().isTrackingOn());
        if (!config.isTracing()) {
            trackEnabled = false;
            initialized.set(true);
            return;
        }
        initSdk(context);
        config.setExploreSwitch(AppInfo.isExploreSwitchOn(), false);
    }

    /**
     * The holder class creates the instance on the first call, and that also starts the event
     * thread.
     */
    public static TraceApi getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * Returns false before init; otherwise asks the config whether the key is enabled.
     * processEvent passes a metaId converted to text.
     */
    public boolean isTrackEnabled(String bundle) {
        return config != null ? config.hasEnabledKey(bundle) : false;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }


    public boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public boolean isDebugEnabled() {
        return config != null ? config.getSampled() : true;
    }

    public boolean isRegressionEnabled() {
        return config != null ? config.getTrackExposure() : true;
    }

    public void setRealtimeEnabled(boolean realtimeEnabled) {
        this.realtimeEnabled = realtimeEnabled;
    }

    public void setDataCollectEnabled(boolean dataCollectEnabled) {
        this.dataCollectEnabled = dataCollectEnabled;
    }

    public boolean isDataCollectEnabled() {
        return dataCollectEnabled;
    }

    public void setPageTraceEnabled(boolean pageTraceEnabled) {
        this.pageTraceEnabled = pageTraceEnabled;
    }

    public boolean isPageTraceEnabled() {
        return pageTraceEnabled;
    }

    public long getSessionId() {
        return sessionStartTime;
    }

    public boolean isInDebugMode() {
        return inDebugMode;
    }

    public void setInDebugMode(boolean inDebugMode) {
        this.inDebugMode = inDebugMode;
    }

    /**
     * Only the first call syncs server time, queries the native configuration version and
     * registers the network listener. configChecked is set afterwards, and until then
     * warnConfigMissing may show its toast. Requires init to have set config.
     */
    public void checkTrace() {
        if (!configChecked) {
            ServerTimeSync.syncServerTime();
            downloadConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, config.getAppVersion(), null));
            registerNetworkListener();
        }
        configChecked = true;
    }

    /**
     * Ignored before init. enable with sampled turns tracking on, enable false turns it off, and
     * enable true with sampled false leaves trackEnabled unchanged. The config flag and the
     * main-thread setEnabledAndInit run only when the state actually changes. When tracking ends
     * up off, the queued events are dropped.
     */
    public void updateTraceState(boolean enable, boolean sampled) {
        if (!isInitialized()) {
            return;
        }
        if (enable && sampled) {
            if (!trackEnabled || !config.isTracing()) {
                config.setTrackingEnabled(true);
                setEnabledAsync(true);
            }
            trackEnabled = true;
        } else if (!enable) {
            if (trackEnabled && config.isTracing()) {
                config.setTrackingEnabled(false);
                setEnabledAsync(false);
            }
            trackEnabled = false;
        }
        if (!trackEnabled) {
            clearPendingEvents();
        }
    }

    public void setDebug(boolean debug) {
        // Turning debug on while tracking is off runs initSdk first, so lifecycle hooks and the
        // configuration load exist; after that, isTracing returns true through the debug flag
        // alone.
        if (debug && !isTracing()) {
            initSdk(context);
        }
        this.debug = debug;
    }

    private boolean uploadDebug;
    private boolean regressionTest;
    private DebugCallback debugCallback;
    private UploadInterceptor uploadInterceptor;
    private boolean devDebug;

    /**
     * The flag is persisted only when it changes, but every call with true asks ConfigUploader to
     * upload to the tracks URL again. While the flag is on, saveAndUpload also posts each event
     * directly to the track-name URL.
     */
    public void setUploadDebug(boolean uploadDebug) {
        if (this.uploadDebug != uploadDebug) {
            this.uploadDebug = uploadDebug;
            TraceConfig.putBoolean(context, "upload_debug", uploadDebug);
        }
        if (uploadDebug) {
            ConfigUploader.uploadTracks(config.getTracksUrl());
        }
    }

    public boolean isUploadDebug() {
        return uploadDebug;
    }

    /**
     * 回归测试核心逻辑. 当开关打开并且填写了OpsId时执行
     * @param regressionTest
     */
    public void setRegressionTest(boolean regressionTest) {
        if (this.regressionTest != regressionTest) {
            this.regressionTest = regressionTest;
            TraceConfig.putBoolean(context, "regression_test_check", regressionTest);
        }
        if (regressionTest && testUserOpsId != null) {
            if (actionCallback != null) {
                actionCallback.onAction(1);
            }
        } else {
            if (actionCallback != null) {
                actionCallback.onAction(2);
            }
        }
    }

    /**
     * Only a real change notifies the DebugCallback and is persisted. While the flag is on,
     * saveAndUpload passes each event to the UploadInterceptor.
     */
    public void setDevDebug(boolean devDebug) {
        if (devDebug != this.devDebug) {
            this.devDebug = devDebug;
            if (debugCallback != null) {
                debugCallback.onDebugChanged(devDebug);
            }
            TraceConfig.putBoolean(context, "dev_debug", devDebug);
        }
    }

    public boolean isRegressionTestReady() {
        return regressionTest && testUserOpsId != null;
    }

    /**
     * Restores the four debug values from preferences; a stored upload_debug of true re-runs
     * setUploadDebug, which repeats the tracks upload. It reads the context, so it must run after
     * init.
     */
    public void loadDebugFlags() {
        devDebug = TraceConfig.getBoolean(context, "dev_debug", false);
        uploadDebug = TraceConfig.getBoolean(context, "upload_debug", false);
        regressionTest = TraceConfig.getBoolean(context, "regression_test_check", false);
        testUserOpsId = TraceConfig.getString(context, "test_user_ops_id", null);
        if (uploadDebug) {
            setUploadDebug(true);
        }
    }

    /**
     * Runs on the main thread through setEnabledAsync; it persists the flag and, when enabling,
     * runs initSdk again.
     */
    private void setEnabledAndInit(boolean enabled) {
        this.trackEnabled = enabled;
        TraceConfig.setPrefBoolean(context, enabled);
        if (enabled) {
            initSdk(context);
        }
    }

    /**
     * Java's precedence groups the && terms first: the result is true when tracking is on, config
     * exists and config is tracing, or when debug is set alone. For example, trackEnabled false
     * with debug true gives true.
     */
    boolean isTracing() {
        // 调试模式开启则不管后台接口状态，开始埋点
        return trackEnabled && config != null && config.isTracing() || debug;
    }

    public int getMaxCacheSize() {
        return config.getCacheSize();
    }

    /**
     * 记录事件
     *
     * @param bundle 将要进行的事件名
     * @param event  事件key
     * @param props  属性值
     */
    public void recordEvent(String bundle, String event, Map<String, Object> props) {
        if (config != null) {
            config.getNetworkDelegate().trackEventWithProps(bundle, event, props);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Ignored before init and for invalid service types. Otherwise the new service type is saved,
     * and all events in EventStore are then cleared.
     */
    public void setEnvironment(@TraceConfig.ServiceTypeDef int environment) {
        if (config == null) {
            return;
        }
        if (!config.isValidServiceType(environment)) {
            return;
        }
        if (environment == config.getCacheSize()) {
            return;
        }
        config.saveServiceType(getContext(), environment);
        EventStore.getInstance(context).clearEvents();
    }

    /**
     * Reports whether the network delegate has tracking enabled; init switches tracking off when
     * it does not.
     */
    private boolean hasLocalConfig() {
        return config.getNetworkDelegate().isEnabled();
    }

    /**
     * Push sizes below 30 are ignored, and the config keeps its own queue size. For example, 20 is
     * skipped and 50 becomes the maximum queue size.
     */
    private void applyMaxCache(TraceConfig traceConfig) {
        if (traceConfig == null) {
            return;
        }
        int pushSize = traceConfig.getNetworkDelegate().getPushSize();
        if (pushSize >= 30) {
            traceConfig.setMaxQueueSize(pushSize);
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    public ConfigDataModel getConfigData() {
        return configData;
    }

    /**
     * Publishes the model, then re-posts each queued event as MSG_HANDLE_EVENT. If tracking stops
     * or the handler is missing partway, the method returns before clear(), leaving the whole list
     * in place. initLogicPagesAsync may pass null here, in which case dispatchEvent queues the
     * re-posted events again.
     */
    public synchronized void setConfigData(ConfigDataModel configData) {
        this.configData = configData;
        if (this.pendingEvents != null && this.pendingEvents.size() > 0) {
            for (Event event : this.pendingEvents) {
                if (!isTracing() || getHandler() == null) {
                    return;
                }
                getHandler().sendMessage(traceHandler.obtainMessage(MSG_HANDLE_EVENT, event));
            }
            this.pendingEvents.clear();
        }
    }

    /**
     * The checks run in this order: one local load has finished with no model, ConfigUploader is
     * not ready, the version value is missing (false), the server cid is higher, and finally the
     * version differs from the active one, in which case it is also stored as current. Example: a
     * local cid of 10 against a server cid of 12 gives true without touching the current version;
     * the same cid with an equal version gives false.
     */
    private synchronized boolean shouldUpdateConfig(ConfigInfo.VersionInfo versionInfo) {
        if (readyState.get(0) == 1 && this.configData == null) {
            return true;
        }
        if (!ConfigUploader.isReady()) {
            return true;
        }
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.versionValue)) {
            return false;
        }

        if (versionInfo.cid > config.getCid()) {
            // cid 变化，需要下载
            return true;
        }
        boolean currentMatch = versionInfo.equals(config.getActiveVersionInfo());
        if (!currentMatch) {
            // 版本变化了, 重新设置version
            config.setCurrentVersionInfo(versionInfo);
            return true;
        }
        return false;
    }

    /**
     * Caps the queue at 150 entries; further events are dropped silently until setConfigData
     * drains the queue.
     */
    private synchronized void addPendingEvent(Event event) {
        if (null == pendingEvents) {
            pendingEvents = new CopyOnWriteArrayList<>();
        }
        if (pendingEvents.size() >= 150) {
            return;
        }
        pendingEvents.add(event);
    }

    private void clearPendingEvents() {
        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }

    /**
     * Posts MSG_RECHECK_CONFIG five seconds later; nothing is posted before init.
     */
    public void scheduleConfigCheck() {
        if (traceHandler == null) {
            return;
        }
        if (!initialized.get()) {
            return;
        }
        traceHandler.sendMessageDelayed(traceHandler.obtainMessage(MSG_RECHECK_CONFIG), 5 * 1000);
    }

    @Nullable
    public TraceHandler getHandler() {
        return traceHandler;
    }

    /**
     * Stores the handler that receives debug logs and RN data, then broadcasts
     * DEBUG_TRACE_TOGGLE_ACTION with enable set to whether a handler is present. It reads the
     * context from init.
     */
    public void setDebugHandler(Handler handler) {
        this.debugHandler = handler;
        boolean on = handler != null;
        Intent intent = new Intent("DEBUG_TRACE_TOGGLE_ACTION");
        intent.putExtra("enable", on);
        context.sendBroadcast(intent);
    }

    private Handler debugHandler;

    Handler getDebugHandler() {
        return debugHandler;
    }

    /**
     * Needs a connection and a non-null info; otherwise it only increments the failure count and
     * schedules no retry. The rest runs on the main thread: an empty versionValue is reported as a
     * missing download URL, and otherwise the bundle is set to mainApp and a download task is
     * submitted to ConfigUploader.
     */
    private void handleVersionUpdate(final ConfigInfo.VersionInfo info) {
        if (ViewTraceUtils.isNetworkConnected(context) && info != null) {
            AppInfo.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String value = info.versionValue;
                    if (TextUtils.isEmpty(value)) {
                        // 版本号存在，但下载地址为空
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("os", info.getBundle() + "");
                        hashMap.put("result", "");
                        if (!TextUtils.isEmpty(info.bundleVersion)) {
                            hashMap.put("version", info.bundleVersion);
                        }
                        hashMap.put("errMsg", "download url is null");
                        hashMap.put("cid", info.cid);
                        hashMap.put("localCid", config.getCid());
                        ConfigUploader.reportError(getConfig(), hashMap);
                        return;
                    }
                    info.setBundle("mainApp");
                    ConfigUploader.submit(new ConfigUploader.UploadTask(info, value, config.getConfigFileName(), false));
                }
            });
            return;
        }
        RetryScheduler.getInstance().incrementFailCount();
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadConfig(final ConfigInfo.OsInfo... infos) {
        if (infos != null && infos.length > 0) {
            ConfigUploader.downloadConfigs(config.getAppVersion(), config.getDeviceId(), config.getTrackCdnUrl(), Arrays.asList(infos));
            return;
        }
        RetryScheduler.getInstance().incrementFailCount();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TraceApi setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public TraceConfig getConfig() {
        return config;
    }

    public void setRatioY(double y) {
        this.ratioY = y;
    }

    public void setRatioX(double x) {
        this.ratioX = x;
    }

    /**
     * Steps run in this order: apply the push size, hook the app lifecycle (which also sends the
     * startUp event), start loading the local configuration, cache the screen size, then mark
     * tracking on. The old event store is flushed only once: a non-fresh install without the
     * clear_db_cache flag posts MSG_CLEAR_DB, and a fresh install writes the flag as false.
     * initialized is set last.
     */
    protected void initSdk(Context context) {
        TraceLog.debug(TAG, "init start");
        applyMaxCache(config);
        registerLifecycle();
        initLogicPagesAsync();
        PluginAgent.cacheScreenSize(context);
        trackEnabled = true;
        if (!config.isFreshInstall()) {
            dbCacheCleared = TraceConfig.getBoolean(context, CLEAR_DB_CACHE_KEY, false);
            if (!dbCacheCleared) {
                traceHandler.sendMessage(traceHandler.obtainMessage(MSG_CLEAR_DB));
            }
        } else {
            TraceConfig.putBoolean(context, CLEAR_DB_CACHE_KEY, false);
        }
        this.initialized.set(true);
        TraceLog.debug(TAG, "init finish");
    }


    @SuppressLint("StaticFieldLeak")
    public void loadConfigOnce() {
        Runnable configLoader = new Runnable() {
            @Override
            public void run() {
                ConfigDataModel model = TraceApi.this.configData;
                if (model == null) {
                    model = ConfigUploader.loadConfig(config, context);
                    readyState.addAndGet(0, 1);
                    if (null != getHandler()) {
                        getHandler().sendMessage(getHandler().obtainMessage(MSG_CONFIG_LOADED, model));
                    }
                }
                if (readyState.get(1) == 2 && model == null) {
                    handleVersionUpdate(config.getActiveVersionInfo());
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppHelper.runOnWorkerThread(configLoader);
        } else {
            configLoader.run();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void initLogicPagesAsync() {
        pageReady = false;
        Runnable pageLoader = new Runnable() {
            @Override
            public void run() {
                ConfigDataModel model = ConfigUploader.loadConfig(config, context);
                readyState.addAndGet(0, 1);
                if (model != null) {
                    model.initLogicPages();
                }
                setConfigData(model);
                pageReady = true;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != getHandler()) {
                getHandler().post(pageLoader);
            }
        } else {
            pageLoader.run();
        }
    }

    /**
     * 统计参数错误
     */
    public void traceParamError(Map<String, Object> params) {
        if (config != null) {
            config.getNetworkDelegate().trackEventWithProps("trace", "paramErr", params);
        }
    }

    private void registerNetworkListener() {
        // Each usable network change re-queries the native configuration, at most once every 2
        // seconds. Changes at 0 ms and 1,500 ms trigger one query, and a change at 2,500 ms
        // triggers another. lastNetworkTime moves only when a query is actually made.
        NetworkType.addNetworkChangeListener(new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(Context context, Intent intent, NetworkType.NetType currentNetType, int lastNetType) {
                if (currentNetType == null || currentNetType == NetworkType.NetType.NETWORKTYPE_INVALID) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastNetworkTime > 2 * 1000) {
                    lastNetworkTime = currentTime;
                    downloadConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, config.getAppVersion(), null));
                }
            }
        });
    }

    /**
     * Queues events until both configData and pageReady are set, then processes them, logging any
     * exception so the event thread keeps running.
     */
    private void dispatchEvent(Event event) {
        if (configData == null || !pageReady) {
            addPendingEvent(event);
            if (event.getEventType() == 1) {
                ConfigModel.ExposureEvent exposureEvent = event.exposureEvent;
            }
            Map<String, String> logTag = event.logTag;
        } else {
            try {
                processEvent(event);
            } catch (Exception e) {
                ViewTraceUtils.logError(e);
            }
        }
    }

    /**
     * Runs for each processed event; while checkTrace has not been called, a debuggable build
     * shows a toast at most once every 10 seconds.
     */
    private void warnConfigMissing() {
        if (!configChecked) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCheckTime > 10 * 1000) {
                lastCheckTime = currentTime;
                boolean canTrace = isTraceEnabled();
                if (canTrace) {
                    AppInfo.showToast(context, "SDK还没调用配置文件检测更新，请检查checkTrace()方法是否已调用");
                }
            }
        }
    }

    /**
     * Stamps the local cid, then builds an UploadEvent according to the event type. Unless a
     * branch returns early, it adds trace ids, source, match level and original view id before
     * saving. Branches that return have either reported the event another way or found nothing to
     * send. It is synchronized together with saveAndUpload and setConfigData.
     */
    private synchronized void processEvent(Event event) throws Exception {
        warnConfigMissing();
        event.setCid(config.getCid());

        UploadEvent uploadEvent = null;

        switch (event.getEventType()) {
            // 点击
            case 0: {
                // Click: without a matching trackEvent, the raw view event is still sent through
                // uploadEvent with null and through reportViewEvent. When logTag is set, a
                // diagnostic click event records whether matching found a config.
                event.findViewTraceConfigAndPackData(configData);
                if (event.logTag != null && event.trackEvent == null) {
                    Map<String, Object> vp = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        vp.put(entry.getKey(), entry.getValue());
                    }
                    vp.put("step", "find_null " + config.getActiveVersionInfo());
                    vp.put("viewId", event.getViewId());
                    vp.put("time", ServerTimeSync.currentTime() + "");
                    config.getNetworkDelegate().trackEventWithProps("clickEvent", "click", vp);
                }
                if (event.trackEvent == null) {
                    config.getNetworkDelegate().uploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), null);
                    reportViewEvent(event);
                    return;
                }
                uploadEvent = new UploadEvent(event.trackEvent.name,
                        event.getClientTime(), event.trackEvent.dataId,
                        event.trackEvent.metaId, event.getProperties(),
                        false, sessionStartTime, event.greses,
                        PluginAgent.nextClickId(),
                        event.getCid());
                // exploreType is removed from the props, and the triggering page, when known, is
                // written as currPage.
                uploadEvent.removeProps("exploreType");
                String actualPage = event.getTriggerPage();
                if (!TextUtils.isEmpty(actualPage)) {
                    uploadEvent.addProps("currPage", actualPage);
                }
                if (event.logTag != null) {
                    Map<String, Object> vp = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        vp.put(entry.getKey(), entry.getValue());
                    }
                    vp.put("step", "realEvent");
                    vp.put("viewId", event.getViewId());
                    vp.put("time", ServerTimeSync.currentTime() + "");
                    config.getNetworkDelegate().trackEventWithProps("clickEvent", "click", vp);
                }
                config.getNetworkDelegate().uploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), uploadEvent);
                break;
            }
            // 页面曝光
            case 1:
                // Page show: if the page has a DataProvider and no data yet, its data is fetched
                // now; null data parks the event in pendingPages and starts a 3-second polling
                // chain. Page exit: any parked event for the same page object is reported at once
                // with whatever data is available.
                if (event.exposureEvent.isShowPage()) {
                    AutoTraceHelper.DataProvider dataProvider = event.getDataProvider();
                    if (dataProvider != null && event.getPageAppendData() == null && event.exposureEvent.isShowPage()) {
                        Object data = dataProvider.getData();
                        if (data != null) {
                            event.setPageAppendData(data);
                        } else {
                            cacheWaitingPageEvent(event);
                            schedulePendingFlush();
                        }
                    }
                } else {
                    // 如果在未获得数据的期间，触发了页面退出事件，那么需要立即结束等待数据并上报
                    Event pendingEvent = removePendingEvent(event.getPageObjStringValue());
                    if (pendingEvent != null) {
                        AutoTraceHelper.DataProvider dataProvider = pendingEvent.getDataProvider();
                        if (dataProvider != null && pendingEvent.getPageAppendData() == null) {
                            Object data = dataProvider.getData();
                            if (data != null) {
                                pendingEvent.setPageAppendData(data);
                            }
                        }
                        reportExposureEvent(pendingEvent);
                    }
                }
                // Without a matching exposure config, pages that are not common pages still go out
                // as a plain view event.
                if (!event.findPageEventConfigAndParseValue(configData)) {
                    // 如果事件在配置中匹配不到曝光上报的配置，且当前页面不是公共页，那么也需要进行上报
                    if (!event.getIsCommonPage()) {
                        event.parsePageTraceData();
                        reportViewEvent(event);
                    }
                    return;
                }
                if (event.isInvalid()) {
                    return;
                }
                // Only exposures that need no waiting are built here; a waiting exposure returns
                // and is sent later from pendingPages. An exposure without attrs that has a
                // provider removes any parked entry for its page.
                if (event.exposureEvent != null && !event.exposureEvent.isNeedWaiting()) {
                    if (event.exposureEvent.name == null) {
                        return;
                    }
                    if ((event.exposureEvent.attrs == null || event.exposureEvent.attrs.size() <= 0)
                            && event.getDataProvider() != null) {
                        removePendingEvent(event.getPageObjStringValue());
                    }
                    uploadEvent = new UploadEvent(event.exposureEvent.name,
                            event.getClientTime(), event.exposureEvent.dataId,
                            event.exposureEvent.metaId, event.getProperties(),
                            false, sessionStartTime, event.greses,
                            PluginAgent.nextClickId(),
                            event.getCid());
                    if (event.exposureEvent.isShowPage()) {
                        String currPage = EventDispatcher.getCurrPage();
                        if (!TextUtils.isEmpty(currPage)) {
                            uploadEvent.addProps("currPage", currPage);
                        }
                        String lastPage = EventDispatcher.getPrevPage();
                        if (!TextUtils.isEmpty(lastPage)) {
                            uploadEvent.addProps("prevPage", lastPage);
                        }
                    }
                    break;
                }
                return;
            // 滑动
            case 2:
                // Scroll: unmatched events reach the null check below and are dropped; matched
                // ones are saved only when TraceCache.tryCache returns true.
                event.findAndParseScrollEvent();
                if (event.trackEvent == null) {
                    break;
                }
                uploadEvent = new UploadEvent(event.trackEvent.name,
                        event.getClientTime(), event.trackEvent.dataId,
                        event.trackEvent.metaId, event.getProperties(),
                        false, sessionStartTime, event.greses,
                        PluginAgent.nextClickId(),
                        event.getCid());
                if (!TraceCache.tryCache(event.getPageKey(), uploadEvent)) {
                    return;
                }
                break;
            // 弹窗埋点
            case 3:
                // Dialog click and dialog exposure events are saved only when the configuration
                // matched; otherwise uploadEvent stays null and nothing is sent.
                event.findAndParseDialogTraceEvent(configData);
                if (event.trackEvent != null) {
                    uploadEvent = new UploadEvent(event.trackEvent.name,
                            event.getClientTime(), event.trackEvent.dataId,
                            event.trackEvent.metaId, event.getProperties(),
                            false, sessionStartTime, event.greses,
                            PluginAgent.nextClickId(),
                            event.getCid());
                }
                break;
            // 弹窗曝光
            case 4:
                event.findAndParseDialogViewEvent(configData);
                if (event.dialogExposure != null) {
                    uploadEvent = new UploadEvent(event.dialogExposure.name,
                            event.getClientTime(), event.dialogExposure.dataId,
                            event.dialogExposure.metaId, event.getProperties(),
                            false, sessionStartTime, event.greses,
                            PluginAgent.nextClickId(),
                            event.getCid());
                }
                break;
            // 手动 ubt 事件
            case 5:
                // Manual UBT: props travel in propsM instead of the property map, mt is set to
                // 1000, and the event's own prev trace id is kept. This is why the trace-id step
                // after the switch skips type 5.
                uploadEvent = new UploadEvent(event.trackEvent.name,
                        event.getClientTime(), event.trackEvent.dataId,
                        event.trackEvent.metaId, null,
                        false, sessionStartTime, event.greses,
                        PluginAgent.nextClickId(),
                        event.getCid());
                uploadEvent.propsM = event.propsM;
                uploadEvent.ubtPrevTraceId = event.ubtPrevTraceId;
                uploadEvent.mt = 1000;
                if (!TraceCache.tryCache(event.getPageKey(), uploadEvent)) {
                    return;
                }
                break;
            case 6:
                // Type 6 goes straight to the plain view-event path.
                reportViewEvent(event);
                return;
            // 滑动深度
            case 7:
                if (event.findAndParseScrollDepthsEvent()) {
                    // Scroll depth uses the event's own serviceId, dataId and metaId instead of a
                    // matched config entry.
                    uploadEvent = new UploadEvent(event.getServiceId(),
                            event.getClientTime(), event.dataId,
                            event.metaId, event.getProperties(),
                            false, sessionStartTime, event.greses,
                            PluginAgent.nextClickId(),
                            event.getCid());
                }
                break;
            default:
                break;
        }
        if (uploadEvent == null) {
            return;
        }
        if (event.getEventType() != 5) {
            uploadEvent.setUbtTraceId(event.ubtTraceId, event.ubtPrevTraceId);
        }
        uploadEvent.setUbtSource(event.ubtSource);
        ViewTraceUtils.TraceRecord unitInfo = event.getWrapView();
        if (unitInfo != null) {
            uploadEvent.matchType = unitInfo.level;
        }
        // The original view id (the wrap view's name, or else its page key) is attached only when
        // the config enables the event's metaId.
        if (unitInfo != null && isTrackEnabled(String.valueOf(event.metaId))) {
            if (TextUtils.isEmpty(unitInfo.viewName)) {
                uploadEvent.oriViewId = unitInfo.pageKey;
            } else {
                uploadEvent.oriViewId = unitInfo.viewName;
            }
        }
        saveAndUpload(uploadEvent);
    }


    /**
     * Sends an event with dataId and metaId 0, which saveAndUpload tags as noTrack. The key is the
     * wrap view's name if present, else the view id, else the page id. Empty keys and one fixed
     * activity class name are skipped. Click and dialogClick events also get the current page.
     * Nothing is sent while data collection is off.
     */
    private void reportViewEvent(Event event) {
        if (!isDataCollectEnabled()) {
            return;
        }
        String viewKey = null;
        if (!TextUtils.isEmpty(event.getViewId())) {
            viewKey = event.getViewId();
        } else {
            viewKey = event.getPageId();
        }
        ViewTraceUtils.TraceRecord unitInfo = event.getWrapView();
        if (unitInfo != null && !TextUtils.isEmpty(unitInfo.viewName)) {
            viewKey = unitInfo.viewName;
        }
        if (TextUtils.isEmpty(viewKey) || TextUtils.equals(viewKey, "com.ximalaya.ting.android.host.activity.WelComeActivity")) {
            return;
        }
        UploadEvent uploadEvent = new UploadEvent(event.getServiceId(),
                event.getClientTime(), 0, 0, event.getProperties(), false,
                sessionStartTime, event.greses, event.getSeq(), event.getCid());
        uploadEvent.key = viewKey;
        if (TextUtils.equals(event.getServiceId(), "click") || TextUtils.equals(event.getServiceId(), "dialogClick")) {
            String currPage = EventDispatcher.getCurrPage();
            if (!TextUtils.isEmpty(currPage)) {
                uploadEvent.addProps("currPage", currPage);
            }
        }
        saveAndUpload(uploadEvent);
    }

    /**
     * Sends a page exposure that waited for data: it finds the exposure config again, lets the
     * event parse it, and assigns a click sequence number if the event has none. Shown pageview
     * exposures also carry currPage and prevPage from EventDispatcher.
     */
    private void reportExposureEvent(Event event) throws Exception {
        ConfigModel.ExposureEvent exposure = event.findPageConfig(configData);
        if (exposure == null) {
            return;
        }
        event.parseWaitingPageEvent(exposure);
        if (event.exposureEvent.name == null) {
            return;
        }
        if (event.getSeq() == 0) {
            event.setSeq(PluginAgent.nextClickId());
        }
        UploadEvent ev = new UploadEvent(event.exposureEvent.name,
                event.getClientTime(), event.exposureEvent.dataId,
                event.exposureEvent.metaId, event.getProperties(),
                false, sessionStartTime, event.greses, event.getSeq(),
                event.getCid());

        if (TextUtils.equals(event.getServiceId(), "pageview") && event.exposureEvent.isShowPage()) {
            String currPage = EventDispatcher.getCurrPage();
            if (!TextUtils.isEmpty(currPage)) {
                ev.addProps("currPage", currPage);
            }
            String lastPage = EventDispatcher.getPrevPage();
            if (!TextUtils.isEmpty(lastPage)) {
                ev.addProps("prevPage", lastPage);
            }
        }
        ev.setUbtTraceId(event.ubtTraceId, event.ubtPrevTraceId);
        ev.setUbtSource(event.ubtSource);
        saveAndUpload(ev);
    }

    /**
     * A later event for the same page object replaces an earlier one.
     */
    private void cacheWaitingPageEvent(Event event) {
        if (event == null) {
            return;
        }
        pendingPages.put(event.getPageObjStringValue(), event);
    }

    /**
     * Polls pendingPages every 3 seconds on the event thread and re-arms itself while entries
     * remain; each call starts its own chain.
     */
    private void schedulePendingFlush() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flushPendingPages();
                if (!pendingPages.isEmpty()) {
                    schedulePendingFlush();
                }
            }
        }, RETRY_DELAY_MS);
    }

    /**
     * Events without a provider are sent unchanged. Events whose provider now returns data get
     * that data attached and are sent. The rest stay for the next poll. Removing entries during
     * iteration is allowed because ConcurrentHashMap iterators are weakly consistent.
     */
    private void flushPendingPages() {
        if (pendingPages.size() == 0) {
            return;
        }
        for (Map.Entry<String, Event> entry : pendingPages.entrySet()) {
            Event event = entry.getValue();
            AutoTraceHelper.DataProvider dataProvider = event.getDataProvider();

            if (dataProvider == null) {
                sendCachedEvent(event);
                removePendingEvent(entry.getKey());
                continue;
            }
            Object customData = dataProvider.getData();
            if (customData != null) {
                event.setPageAppendData(customData);
                sendCachedEvent(event);
                removePendingEvent(entry.getKey());
            }
        }
    }

    /**
     * Sending through MSG_UPLOAD_PENDING makes reportExposureEvent run as its own message after
     * the polling runnable has finished.
     */
    private void sendCachedEvent(Event event) {
        if (null == getHandler()) {
            return;
        }
        getHandler().sendMessage(getHandler().obtainMessage(MSG_UPLOAD_PENDING, event));
    }

    public Event removePendingEvent(String key) {
        return pendingPages.remove(key);
    }

    /**
     * Tries Gson serialization up to three times and returns the first non-empty result. An error
     * with the metaId and cid is reported only when every attempt threw. An empty result without
     * an exception is returned as is, and saveAndUpload then drops the event.
     */
    private String toJson(UploadEvent uploadEvent) {
        String json = null;
        Exception ex = null;
        for (int tryCount = 3; tryCount > 0; tryCount--) {
            try {
                json = gson.toJson(uploadEvent);
                if (!TextUtils.isEmpty(json)) {
                    return json;
                }
            } catch (Exception e) {
                ex = e;
                ViewTraceUtils.logError(ex);
            }
        }
        if (TextUtils.isEmpty(json) && ex != null) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("result", "saveAndUploadData uploadEvent toJson fail metaid: " + uploadEvent.metaId);
            hashMap.put("errMsg", ViewTraceUtils.replaceNewlines(ex.getMessage()) + "");
            hashMap.put("localCid", config.getCid());
            ConfigUploader.reportError(getConfig(), hashMap);
        }
        return json;
    }

    /**
     * This is the final step for every event. Events that cannot be serialized are dropped. In
     * upload-debug mode the event is also posted to the executor, and in dev-debug mode it goes to
     * the interceptor. Events with a non-zero metaId listed in realTimeMetaIdMap go through
     * recordFailure as vtTrack when real time is enabled in config. All others go through
     * reportEvent, tagged noTrack when metaId is 0.
     */
    private synchronized void saveAndUpload(UploadEvent uploadEvent) {
        if (null == uploadEvent) {
            return;
        }
        String json = toJson(uploadEvent);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (uploadDebug) {
            submitUpload(uploadEvent);
        }
        if (devDebug && uploadInterceptor != null) {
            uploadInterceptor.intercept(uploadEvent);
        }
        if (config != null && config.getNetworkDelegate() != null) {
            if (uploadEvent.metaId != 0 && config.isRealTimeEnabled() && ConfigDataModel.realTimeMetaIdMap.containsKey(uploadEvent.metaId)) {
                config.getNetworkDelegate().recordFailure(VT_TRACK_TYPE, uploadEvent.serviceId, json);
            } else {
                config.getNetworkDelegate().reportEvent(uploadEvent.metaId == 0 ? NO_TRACK_TYPE : VT_TRACK_TYPE, uploadEvent.serviceId, json);
            }
        } else {
            TraceLog.error(TAG, "埋点配置未初始化，未能上报数据到xlog");
        }
    }

    /**
     * Uploads everything still in the old EventStore, empties the store, and only then writes the
     * done-flag; an exception before that point leaves the flag unset.
     */
    private void clearDbCache() throws Exception {
        EventStore store = EventStore.getInstance(context);
        uploadStoredEvents(store);
        store.clearEvents();
        TraceConfig.putBoolean(context, CLEAR_DB_CACHE_KEY, true);
    }

    /**
     * Sends the stored events 200 at a time, all tagged vtTrack whatever their metaId. Each batch
     * is then deleted from the store, and a failed delete stops the process there.
     */
    private void uploadStoredEvents(EventStore store) {
        List<String> events = store.fetchNewest(200);
        int count = events.size();
        if (count <= 0) {
            return;
        }
        Gson gson = new Gson();
        for (String event : events) {
            UploadEvent uploadEvent = gson.fromJson(event, UploadEvent.class);
            config.getNetworkDelegate().reportEvent(VT_TRACK_TYPE, uploadEvent.serviceId, event);
        }
        events.clear();
        if (!store.deleteNewest(count)) {
            return;
        }
        // A full batch means more events may remain: 450 stored events go out as 200, 200 and 50,
        // and the short batch ends the recursion.
        if (count >= 200) {
            uploadStoredEvents(store);
        }
    }

    private void onStateChange(boolean oldState, int newState) {
    }

    /**
     * Creates the upload executor lazily under executorLock, with zero core threads, one maximum
     * thread and an unbounded queue. Debug uploads therefore run one at a time in submission
     * order, and the thread ends when it is idle.
     */
    private void ensureExecutor() {
        if (uploadExecutor == null) {
            synchronized (executorLock) {
                if (uploadExecutor == null) {
                    uploadExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "上传埋点数据线程");
                        }
                    });
                }
            }
        }
    }

    private void submitUpload(UploadEvent uploadEvent) {
        ensureExecutor();
        uploadExecutor.execute(new UploadTask(uploadEvent));
    }

    public boolean isProcessAlive() {
        return AppInfo.isNetworkConnected();
    }

    /**
     * Posts one event as JSON to the track-name URL through NetUtil; IO failures are logged and
     * the event is not retried.
     */
    private class UploadTask implements Runnable {

        UploadEvent event;

        UploadTask(UploadEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                NetUtil.sendJson(config.getTrackNameUrl(), new Gson().toJson(event), config.getNetworkDelegate());
            } catch (IOException e) {
                ViewTraceUtils.logError(e);
            }
        }

    }

    /**
     * Sends a startUp event of type 6 before the first foreground callback and type 7 after it.
     * The event carries the SDK version prop and, when the screen is locked, isLockExposed.
     */
    private void reportUbtVersion() {
        //判断是否处于锁屏
        boolean isInLock = ViewTraceUtils.isScreenLocked(AppInfo.getTopActivity());
        EventBuilder builder;
        if (firstLaunch) {
            builder = new EventBuilder().setStartUpType(6);
        } else {
            builder = new EventBuilder().setStartUpType(7);
        }
        builder.putProp("ubtSdkVersion", "2.1.49");
        if (isInLock) {
            builder.putProp("isLockExposed", "true").send();
        } else {
            builder.send();
        }
    }

    /**
     * Set at registration and on each foreground callback; onBackground subtracts it to get the
     * time spent in the foreground, then resets it to 0.
     */
    private long backgroundStartTime = 0;
    private String lifecycleState = null;
    /**
     * Upper bound for a reported stay; when backgroundStartTime is 0, the difference equals the
     * whole server time and exceeds this bound.
     */
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;
    private boolean lifecycleRegistered = false;

    /**
     * Each call initialises AppHelper and sends a startUp event, but the foreground/background
     * listener is added only once.
     */
    private void registerLifecycle() {
        AppHelper.init((Application) context.getApplicationContext());
        reportUbtVersion();

        backgroundStartTime = ServerTimeSync.currentTime();
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        AppHelper.registerListener(new AppForegroundListener() {

            @Override
            public void onForeground(Intent intent) {

                backgroundStartTime = ServerTimeSync.currentTime();
                TraceLog.debug(TAG, "应用进入前台------");
                // The first foreground callback does not send startUp again because
                // registerLifecycle already did; later callbacks send type 7.
                if (!firstLaunch) {
                    reportUbtVersion();
                }
                firstLaunch = false;
                lifecycleState = null;

                if (isTracing() && getHandler() != null) {
                    getHandler().sendMessage(traceHandler.obtainMessage(MSG_LIFECYCLE, 9, 0));
                }
            }

            @Override
            public void onBackground(Intent intent) {
                TraceIntentHandler.onBackground(intent);
                //判断是否处于锁屏
                final boolean isInLock = ViewTraceUtils.isScreenLocked(AppInfo.getTopActivity());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTracing() && getHandler() != null) {
                            getHandler().sendMessage(traceHandler.obtainMessage(MSG_LIFECYCLE, MSG_BACKGROUND_FLAG, 0));
                        }
                        // isBackground returns whether the screen is on: a screen that is on gives
                        // background, and one that is off gives lockScreen.
                        boolean isBackground = isBackground();
                        if (isBackground) {
                            lifecycleState = "background";
                        } else {
                            lifecycleState = "lockScreen";
                        }
                        long currentTime = ServerTimeSync.currentTime();
                        long duration = currentTime - backgroundStartTime;
                        backgroundStartTime = 0;
                        // Example: a stay of 61,200 ms gives ceil(61.2) = 62 seconds. Zero,
                        // negative and day-long or longer differences send nothing; this covers a
                        // second background callback after the reset to 0.
                        if (duration > 0 && duration < ONE_DAY_MS) {
                            long seconds = (long) Math.ceil(duration / 1000.0);
                            // 发送后台进入的行为或锁屏
                            if (isInLock) {
                                new EventBuilder().setMetaId(10548)
                                        .setServiceId("background")
                                        .putProp("isLockExposed", "true")
                                        .putProp("durationTime", seconds + "").send();
                            } else {
                                new EventBuilder().setMetaId(10548)
                                        .setServiceId("background")
                                        .putProp("durationTime", seconds + "").send();
                            }
                        }
                        TraceLog.debug(TAG, "应用进入后台------" + String.valueOf(isBackground));
                    }
                });

            }
        });
    }


    /**
     * Applies a server reply. enable (default true) and an optional sampling block decide
     * tracking. pushSize sets the queue size, which becomes 0 when the key is absent.
     * configVersion and cid are checked against the local config to start a download. Parse errors
     * are logged.
     */
    private void handleUploadCallback(String res) {
        TraceLog.debug(TAG, "上传数据回调： " + res);
        if (TextUtils.isEmpty(res)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(res);
            Boolean enable = null;
            if (jsonObject.has("enable")) {
                enable = jsonObject.optBoolean("enable");
            }
            SampleTraceData sampleTraceData = null;
            if (jsonObject.has("sampling")) {
                // SampleTraceData decides sampling from the sampling block and the device id's
                // hash, or 0 when there is no id; without a sampling block the device counts as
                // sampled.
                sampleTraceData = new SampleTraceData(jsonObject.optJSONObject("sampling"), deviceId == null ? 0 : deviceId.hashCode());
            }
            boolean sampled = sampleTraceData == null || sampleTraceData.inSamplingRange;

            if (enable == null) {
                enable = true;
            }
            if (enable && sampled) {
                // Tracking is switched on whenever trackEnabled or the config's tracking flag is
                // off.
                if ((!trackEnabled || !(config.isTracing()))
                        || (trackEnabled && !config.isTracing())) {
                    config.setTrackingEnabled(true);
                    setEnabledAsync(true);
                }
                trackEnabled = true;
            } else if (!enable || !sampled) {
                if (trackEnabled && config.isTracing()) {
                    config.setTrackingEnabled(false);
                    setEnabledAsync(false);
                }
                // trackEnabled takes the value of enable, so a reply with enable true but outside
                // the sampling range keeps trackEnabled set while the config's tracking flag is
                // cleared.
                trackEnabled = enable;
            }
            String cid = jsonObject.optString("configVersion");
            int traceSize = jsonObject.optInt("pushSize");
            config.setMaxQueueSize(traceSize);
            int ver = jsonObject.optInt("cid");
            ConfigInfo.VersionInfo info = new ConfigInfo.VersionInfo(null, cid, ver);
            if (shouldUpdateConfig(info)) {
                handleVersionUpdate(info);
            }
            if (!isTracing()) {
                clearPendingEvents();
            }
        } catch (JSONException e) {
            ViewTraceUtils.logError(e);
        }
        catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
    }

    /**
     * setEnabledAndInit is run on the main thread, and the caller continues without waiting for
     * it.
     */
    private void setEnabledAsync(final boolean enabled) {
        AppInfo.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setEnabledAndInit(enabled);
            }
        });
    }

    /**
     * Ignores null. Otherwise it initialises RNConfigManager with the given context and, once init
     * has run, clears the config cache; the context field itself stays unchanged.
     */
    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        RNConfigManager.getInstance().init(context);
        if (config != null) {
            config.clearConfigCache(context);
        }
    }

    private boolean isBackground() {
        return ServiceUtils.isScreenOn(context);
    }

    /**
     * The callback is stored only in debug mode; passing null is always accepted and clears it.
     */
    public void setReadyCallback(ReadyCallback readyCallback) {
        if (debug || readyCallback == null) {
            this.readyCallback = readyCallback;
        }
    }

    public ReadyCallback getReadyCallback() {
        return readyCallback;
    }

    private ReadyCallback readyCallback;

    /**
     * Forwards RN data to the debug handler as MSG_RN_CALLBACK; the data is dropped when no
     * handler is set.
     */
    public void onRnBackData(HashMap<String, Object> objectHashMap) {
        TraceLog.debug(TAG, "rn back data: " + objectHashMap);
        if (null == debugHandler) {
            return;
        }
        debugHandler.sendMessage(debugHandler.obtainMessage(MSG_RN_CALLBACK, objectHashMap));
    }

    /**
     * Expects bundle, bundleVersion, serviceId, clientTime, dataId, metaId and props in the map,
     * and parses numbers from their text; the cid comes from RNConfigManager for the bundle. The
     * event reaches the event thread only while tracing, but a vt_rn_num count is sent either way.
     * Any failure, such as a missing key or a bad number, sends vt_rn_num with metaId 0 and the
     * error text.
     */
    public void reportRnEvent(HashMap<String, Object> objectHashMap) {
        try {
            String bundle = (String) objectHashMap.get("bundle");
            int cid = RNConfigManager.getInstance().getConfigVersionId(bundle);
            String ver = (String) objectHashMap.get("bundleVersion");
            UploadEvent uploadEvent = new UploadEvent((String) objectHashMap.get("serviceId"),
                    Long.parseLong(objectHashMap.get("clientTime").toString()),
                    Integer.parseInt(objectHashMap.get("dataId").toString()),
                    Integer.parseInt(objectHashMap.get("metaId").toString()),
                    (Map<String, String>) objectHashMap.get("props"), false,
                    sessionStartTime, null, PluginAgent.nextClickId(), cid
            );
            uploadEvent.setBundle(bundle);
            uploadEvent.setBundleVersion(ver);

            if (isTracing() && getHandler() != null) {
                getHandler().sendMessage(getHandler().obtainMessage(MSG_UPLOAD_EVENT, uploadEvent));
            }
            if (config != null && config.getNetworkDelegate() != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("metaId", uploadEvent.metaId + "");
                params.put("error", "non");
                config.getNetworkDelegate().trackEventWithProps("ctrace", "vt_rn_num", params);
            }
        } catch (Exception e2) {
            Map<String, Object> params = new HashMap<>();
            params.put("metaId", 0 + "");
            params.put("error", "rn data error: " + e2.getMessage());
            config.getNetworkDelegate().trackEventWithProps("ctrace", "vt_rn_num", params);
        }
    }

    /**
     * Before init the update is tried once more after 3 seconds and then dropped.
     */
    public void loadRnBundles(final RNInfo... infos) {
        if (isInitialized()) {
            RNConfigManager.getInstance().updateRNInfos(infos);
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isInitialized()) {
                        RNConfigManager.getInstance().updateRNInfos(infos);
                    }
                }
            }, 3000);
        }

    }

    /**
     * prePage is applied only when non-empty, while srcModule is always set, so a missing
     * srcModule clears it.
     */
    public void setExternalPageInfo(Map<String, String> pageInfo) {
        if (pageInfo == null) {
            return;
        }
        String prePage = pageInfo.get("prePage");
        if (!TextUtils.isEmpty(prePage)) {
            Event.setExternalPrePageStr(prePage);
        }
        Event.setSrcModuleStr(pageInfo.get("srcModule"));
    }

    public void onStop() {

    }

    /**
     * 回归测试的回调
     */
    public interface ActionCallback {
        /**
         * Action codes used in this class: 1 when the regression test is ready, 2 when it is not,
         * and 4 together with a DataCallback from setDataCallback.
         */
        void onAction(int action, Object... params);
    }

    private ActionCallback actionCallback;


    private RnMatchCallback rnMatchCallback;
    public interface RnMatchCallback {
        void onRnMatched(String bundleId, String ver, String url, int vid);
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    public void setRnMatchCallback(RnMatchCallback rnMatchCallback) {
        this.rnMatchCallback = rnMatchCallback;
    }


    /**
     * A usable match is a two-element result with a non-empty first element. The second element is
     * parsed as the version id and passed to the callback, and RN readiness is marked. Otherwise
     * the callback is kept for later, RNConfigManager receives the requested version, and a
     * vt_rn_match_config event is logged. Integer.valueOf throws on non-numeric text.
     */
    public void matchRnConfig(String bundle, String ver, RnMatchCallback rnMatchCallback) {
        String[] result = RNConfigManager.getInstance().getConfigIfVersionMatches(ver, bundle);
        if (result != null && result.length == 2 && !TextUtils.isEmpty(result[0])) {
            if (rnMatchCallback != null) {
                rnMatchCallback.onRnMatched(bundle, ver, result[0], Integer.valueOf(result[1]));
            }
            RNConfigManager.getInstance().markReady();
        } else {
            this.rnMatchCallback = rnMatchCallback;
            RNConfigManager.getInstance().updateRnVersion(bundle, ver);
            Map<String, Object> params = new HashMap<>();
            params.put("bundle", bundle);
            params.put("bundleVersion", ver);
            config.getNetworkDelegate().trackEventWithProps("ctrace", "vt_rn_match_config", params);
        }

    }

    public RnMatchCallback getRnMatchCallback() {
        return rnMatchCallback;
    }


    public void setDebugCallback(DebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    public void setUploadInterceptor(UploadInterceptor uploadInterceptor) {
        this.uploadInterceptor = uploadInterceptor;
    }

    /**
     * The callback is passed to the ActionCallback as action 4; nothing happens when no
     * ActionCallback is set, and the dataCallback field is not assigned here.
     */
    public void setDataCallback(DataCallback callback) {
        // 交由回调方处理 (action 4)
        ActionCallback actionCallback = this.actionCallback;
        if (actionCallback != null) {
            actionCallback.onAction(4, callback);
        }
    }

    DataCallback dataCallback;

    public interface DataCallback {
        void onResult(boolean canProceed, String result);
    }

    public interface DebugCallback {
        void onDebugChanged(boolean isDevDebug);
    }

    public interface UploadInterceptor {
        void intercept(UploadEvent event);
    }

    public boolean isDevDebug() {
        return devDebug;
    }

    public boolean isRegressionTest() {
        return regressionTest;
    }

    private String testUserOpsId;

    public String getTestUserOpsId() {
        return testUserOpsId;
    }

    /**
     * Only a non-null id is persisted; setting null clears it for this process, but loadDebugFlags
     * restores the stored id.
     */
    public void setTestUserOpsId(String testUserOpsId) {
        this.testUserOpsId = testUserOpsId;
        if (testUserOpsId != null) {
            TraceConfig.putString(context, "test_user_ops_id", testUserOpsId);
        }
    }

    public UploadInterceptor getUploadInterceptor() {
        return uploadInterceptor;
    }

    /**
     * Activities that are not a FragmentActivity are ignored, because the dialog is shown through
     * the support FragmentManager.
     */
    public void showTraceSettingDialog(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        TraceSettingDialog dialog = new TraceSettingDialog();
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        dialog.show(fragmentManager, "trace_menu_dialog");
    }

    /**
     * Logs reach the debug handler only in debug mode and only when a handler is set.
     */
    public void sendDebugLog(String log) {
        if (debug) {
            Handler handler = debugHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_DEBUG_LOG, log));
            }
        }
    }

    /**
     * The holder is initialised on the first getInstance call, and the JVM runs class
     * initialisation only once even with concurrent callers.
     */
    private static class SingletonHolder {
        public static TraceApi instance = new TraceApi();
    }

    /**
     * Holds a page key with the elapsedRealtime at which its pageview was built; elapsedRealtime
     * is monotonic, so durations are unaffected by wall-clock changes.
     */
    private static class PageStartInfo {
        public String pageId;
        public long startTime;

        public PageStartInfo(String pageId, long startTime) {
            this.pageId = pageId;
            this.startTime = startTime;
        }
    }

    /**
     * Builds hand-written events; the as/with methods delegate to the setters below. lastPageInfo
     * and pageStartTimes are static, so page durations and the previous page are shared by all
     * builders in the process. Typical use is to configure a builder and then call send, which
     * builds the event and posts it to the event thread.
     */
    public static class EventBuilder implements IEventBuilder {
        private static PageStartInfo lastPageInfo;
        private static ConcurrentMap<String, PageStartInfo> pageStartTimes = new ConcurrentHashMap<>();
        private List<UploadEvent.PropsM> propsList;
        private List<ConfigModel.GRes> resList;
        private long timestamp;
        private String pageKey;
        private boolean uploadAtOnce = false;
        /**
         * Either 6 or 7 for startUp events; dispatch uploads a startUp event at once only for 6,
         * which is also the default.
         */
        private int fromType = 6;
        /**
         * Held weakly, so the builder does not keep the view alive; build uses it for trace-id and
         * source binding.
         */
        private Reference<View> viewRef = null;
        private Map<String, String> props = new HashMap<>();
        private int metaId;
        private String serviceId;

        @Override
        public IEventBuilder asStartUp() {
            return setStartUp();
        }

        @Override
        public IEventBuilder asStartUp(int fromType) {
            return setStartUpType(fromType);
        }

        @Override
        public IEventBuilder asPageView(int metaId, String pageKey) {
            return pageView(metaId, pageKey);
        }

        @Override
        public IEventBuilder asPageView(int metaId, String pageKey, Map params) {
            return pageView(metaId, pageKey, params);
        }

        @Override
        public IEventBuilder asPageExit(int metaId, Map params) {
            return pageExit(metaId, params);
        }

        @Override
        public IEventBuilder withTimestamp(long timestamp) {
            return setTimestamp(timestamp);
        }

        @Override
        public IEventBuilder withView(@NonNull View view) {
            return setView(view);
        }

        @Override
        public IEventBuilder withCurrModule(String currModule) {
            return setCurrModule(currModule);
        }

        @Override
        public IEventBuilder withTimestampProp(String key, long timestamp) {
            return putTimestampProp(key, timestamp);
        }

        @Override
        public IEventBuilder withProp(@NonNull String key, String value) {
            return putProp(key, value);
        }

        @Override
        public IEventBuilder withGRes(String resourceName, Map props) {
            return addGRes(resourceName, props);
        }

        @Override
        public IEventBuilder withProps(Map props) {
            return putProps(props);
        }

        @Override
        public IEventBuilder withUploadAtOnce() {
            return setUploadAtOnce();
        }

        @Override
        public IEventBuilder asPageExit(int metaId) {
            return pageExit(metaId);
        }

        @Override
        @Deprecated
        public IEventBuilder asPageExitWithPage(int metaId, String pageKey) {
            return pageExitWithPage(metaId, pageKey);
        }

        @Override
        @Deprecated
        public IEventBuilder asPageExitWithPage(int metaId, String pageKey, Map params) {
            return pageExitWithPage(metaId, pageKey, params);
        }

        @Override
        public IEventBuilder asClickButton(int metaId, Map params) {
            return clickButton(metaId, params);
        }

        @Override
        public IEventBuilder withServiceId(String serviceId) {
            return setServiceId(serviceId);
        }

        @Override
        public IEventBuilder asClick(int metaId) {
            return click(metaId);
        }

        @Override
        public IEventBuilder asClick(int metaId, @Nullable String currModule) {
            return click(metaId, currModule);
        }

        @Override
        public IEventBuilder asClick(int metaId, @Nullable String currModule, @Nullable Map params) {
            return click(metaId, currModule, params);
        }

        @Override
        public IEventBuilder asSlipPage(int metaId, Map params) {
            return slipPage(metaId, params);
        }

        @Override
        public IEventBuilder asClickButton(int metaId) {
            return clickButton(metaId);
        }

        @Override
        public IEventBuilder asSlipPage(int metaId) {
            return slipPage(metaId);
        }

        @Override
        public IEventBuilder withMetaId(int metaId) {
            return setMetaId(metaId);
        }

        public EventBuilder(int metaId, String serviceId) {
            this.metaId = metaId;
            this.serviceId = serviceId;
        }

        /**
         * metaId -1 fails the check in build until a setter supplies a positive id.
         */
        public EventBuilder() {
            this(-1, null);
        }

        public EventBuilder setView(@NonNull View view) {
            this.viewRef = new WeakReference<>(view);
            return this;
        }

        /**
         * Stores the value both in the timestamp field and as a text prop.
         */
        public EventBuilder putTimestampProp(String key, long timestamp) {
            this.timestamp = timestamp;
            return this.putProp(key, timestamp + "");
        }

        public EventBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public EventBuilder setMetaId(int metaId) {
            this.metaId = metaId;
            return this;
        }

        public EventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public IEventBuilder withPropsM(List<UploadEvent.PropsM> propsM) {
            this.propsList = propsM;
            return this;
        }

        /**
         * Builds the query string handed to H5 pages from the device id, session id, a fresh
         * sequence number, the current page and, when known, the source module. The whole string
         * is then URL-encoded with the one-argument URLEncoder.encode, which uses the platform
         * default charset. Returns an empty string before init, and each call consumes a click id.
         */
        public static String buildH5Params() {
            TraceConfig config = TraceApi.getInstance().getConfig();
            if (config == null) {
                return "";
            }
            StringBuilder paramsBuilder = new StringBuilder("appId=");
            paramsBuilder.append("1")
                    .append("&deviceId=").append(config.getDeviceId())
                    .append("&sessionId=").append(sessionStartTime)
                    .append("&seq=").append(PluginAgent.nextClickId())
                    .append("&currPage=").append(getCurrPage());
            String srcModule = getSrcModule();
            if (!TextUtils.isEmpty(srcModule)) {
                paramsBuilder.append("&srcModule=").append(srcModule);
            }
            return URLEncoder.encode(paramsBuilder.toString());
        }

        /**
         * Reverses buildH5Params: it decodes the string, splits it on & and reads currPage and
         * srcModule. A parse failure is reported together with the raw data. A present currPage
         * becomes the external previous page, and srcModule is always applied, null included.
         */
        public static void parseH5Params(String params) {
            if (TextUtils.isEmpty(params)) {
                return;
            }
            String currPage = null;
            String srcModule = null;
            try {
                params = AppInfo.decodeUrl(params);
                String[] kvs = params.split("&");
                srcModule = null;
                for (String kv : kvs) {
                    if (kv.startsWith("currPage=")) {
                        currPage = kv.substring("currPage=".length());
                    } else if (kv.startsWith("srcModule=")) {
                        srcModule = kv.substring("srcModule=".length());
                    } else if (kv.startsWith("seq=")) {
                        Long.valueOf(kv.substring("seq=".length()));
                    }
                }
            } catch (Throwable throwable) {
                TraceConfig config = TraceApi.getInstance().getConfig();
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("result", "data : " + params);
                hashMap.put("errMsg", "setH5TackInfo err : " + throwable.getMessage());
                hashMap.put("cid", config.getCid());
                hashMap.put("localCid", config.getCid());
                ConfigUploader.reportError(config, hashMap);
            }
            if (currPage != null) {
                Event.setExternalPrePageStr(currPage);
            }
            Event.setSrcModuleStr(srcModule);
        }

        /**
         * Combines the fragment's canonical class name with a title read from its view; the
         * fragment must have a view for the title lookup.
         */
        public static String getPrePage(Fragment fragment) {
            String pageTitle = ViewTraceUtils.getFragmentTitle(fragment.getView());
            return Event.getPrePageStr(fragment.getClass().getCanonicalName(), pageTitle);
        }

        public static boolean isProcessAlive() {
            return TraceApi.getInstance().isProcessAlive();
        }

        public static String getCurrPage() {
            return Event.getCurrPageStr();
        }

        public static String getSrcModule() {
            return Event.getSrcModuleStr();
        }

        /**
         * Type 6 without the fromBack prop, unlike setStartUpType(6).
         */
        public EventBuilder setStartUp() {
            this.serviceId = "startUp";
            this.metaId = 1050;
            fromType = 6;
            return this;
        }

        /**
         * fromBack is 0 for type 6 and 1 for type 7; other types add no prop but are still stored.
         */
        public EventBuilder setStartUpType(int fromType) {
            this.serviceId = "startUp";
            this.metaId = 1050;
            this.fromType = fromType;
            if (fromType == 6) {
                props.put("fromBack", "0");
            } else if (fromType == 7) {
                props.put("fromBack", "1");
            }
            return this;
        }

        public EventBuilder pageView(int metaId, String pageKey) {
            return pageView(metaId, pageKey, null);
        }


        /**
         * currPage is set to pageKey before params are merged, so params can override it. The page
         * is also recorded as the external current page right away, before build.
         */
        public EventBuilder pageView(int metaId, String pageKey, Map<String, String> params) {
            this.serviceId = "pageview";
            this.metaId = metaId;
            this.pageKey = pageKey;
            props.put("currPage", pageKey);
            if (null != params) {
                props.putAll(params);
            }
            Event.setExternalCurrPage(pageKey);
            return this;
        }

        @Deprecated
        public EventBuilder pageExitWithPage(int metaId, String pageKey) {
            return pageExitWithPage(metaId, pageKey, null);
        }

        /**
         * Same as pageView without the external page update, but builds a pageExit for the given
         * key.
         */
        @Deprecated
        public EventBuilder pageExitWithPage(int metaId, String pageKey, Map<String, String> params) {
            this.serviceId = "pageExit";
            this.metaId = metaId;
            this.pageKey = pageKey;
            props.put("currPage", pageKey);
            if (null != params) {
                props.putAll(params);
            }
            return this;
        }

        public EventBuilder pageExit(int metaId) {
            return pageExit(metaId, (Map<String, String>) null);
        }


        /**
         * currPage comes from the last pageview built in this process, or else from the current
         * page string; params are merged afterwards and can override it.
         */
        public EventBuilder pageExit(int metaId, Map<String, String> params) {
            this.serviceId = "pageExit";
            this.metaId = metaId;
            props.put("currPage", resolvePageKey());
            if (null != params && params.size() > 0) {
                props.putAll(params);
            }
            return this;
        }

        public EventBuilder click(int metaId) {
            return click(metaId, null, null);
        }

        public EventBuilder click(int metaId, @Nullable String currModule) {
            return click(metaId, currModule, null);
        }

        /**
         * currModule becomes both a prop and the new source module.
         */
        public EventBuilder click(int metaId, @Nullable String currModule, @Nullable Map<String, String> params) {
            this.serviceId = "click";
            this.metaId = metaId;
            if (null != params) {
                props.putAll(params);
            }
            if (null != currModule) {
                props.put("currModule", currModule);
                Event.setSrcModuleStr(currModule);
            }
            return this;
        }

        public EventBuilder clickButton(int metaId) {
            return clickButton(metaId, (Map<String, String>) null);
        }

        public EventBuilder clickButton(int metaId, Map<String, String> params) {
            this.serviceId = "clickButton";
            this.metaId = metaId;
            if (null != params) {
                props.putAll(params);
            }
            return this;
        }

        public EventBuilder slipPage(int metaId) {
            return slipPage(metaId, (Map<String, String>) null);
        }

        public EventBuilder slipPage(int metaId, Map<String, String> params) {
            this.serviceId = "slipPage";
            this.metaId = metaId;
            if (null != params) {
                props.putAll(params);
            }
            return this;
        }

        public EventBuilder setCurrModule(String currModule) {
            if (null != currModule) {
                props.put("currModule", currModule);
            }
            return this;
        }

        public EventBuilder putProp(@NonNull String key, String value) {
            props.put(key, value);
            return this;
        }

        public EventBuilder putProps(Map<String, String> props) {
            if (null != props) {
                this.props.putAll(props);
            }
            return this;
        }

        public EventBuilder setUploadAtOnce() {
            this.uploadAtOnce = true;
            return this;
        }

        /**
         * Each call appends one resource entry holding the given props map; the list is created on
         * first use.
         */
        public EventBuilder addGRes(String resourceName, Map<String, String> props) {
            if (null == this.resList) {
                this.resList = new ArrayList<>();
            }
            ConfigModel.GRes gres = new ConfigModel.GRes();
            gres.name = resourceName;
            gres.props = props;
            this.resList.add(gres);
            return this;
        }

        /**
         * Returns null, or throws in debuggable builds, when serviceId is empty or metaId is not
         * positive. Props are then filled by service: click gets a current page and saves its
         * module, pageExit computes durationTime from the matching pageview, and pageview sets
         * counters and page history and records its start time. Every event gets a currPage, the
         * server client time, a click sequence number and a source list, with dataId and cid set
         * to 0.
         */
        public UploadEvent build() {
            if (TextUtils.isEmpty(serviceId)) {
                if (ViewTraceUtils.isDebuggable(TraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 serviceId 不能为空！");
                }
                return null;
            }
            if (metaId <= 0) {
                if (ViewTraceUtils.isDebuggable(TraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 metaId 不能是小于等于0 的数字！");
                }
                return null;
            }
            switch (serviceId) {
                case "click":
                    // A click without currPage takes the dispatcher's current page.
                    if (TextUtils.isEmpty(props.get("currPage"))) {
                        String currPage = EventDispatcher.getCurrPage();
                        props.put("currPage", currPage);
                    }
                    Event.saveCurrModule(props.get("currModule"));
                    break;
                case "pageExit":
                    // pageExit needs a page key; without one the event is dropped.
                    if (TextUtils.isEmpty(pageKey)) {
                        pageKey = resolvePageKey();
                    }
                    if (null == pageKey) {
                        return null;
                    }
                    // The start entry is removed, so a second exit for the same page gets 0.
                    // Example: 12,300 ms since the pageview gives ceil(12.3) = 13. A durationTime
                    // supplied by the caller is kept only when no start entry exists.
                    PageStartInfo info = pageStartTimes.remove(pageKey);
                    if (null != info) {
                        long duration = SystemClock.elapsedRealtime() - info.startTime;
                        long durationTime = (long) Math.ceil(duration / 1000.0);
                        props.put("durationTime", durationTime + "");
                    } else if (!props.containsKey("durationTime")) {
                        props.put("durationTime", 0 + "");
                    }
                    break;
                case "pageview":
                    // Order matters here. The dispatcher's current page is updated first. prevPage
                    // starts as the previous lastPageInfo, read before it is replaced below, and
                    // is then overridden by the dispatcher's previous page when that is non-empty.
                    props.put("pageShowNum", "1");
                    EventDispatcher.setCurrPage(props.get("currPage"));
                    String prePage = resolvePrevPage();
                    props.put("prevPage", prePage);

                    prePage = EventDispatcher.getPrevPage();
                    if (!TextUtils.isEmpty(prePage)) {
                        props.put("prevPage", prePage);
                    }
                    String lastPage = EventDispatcher.getLastPage();
                    if (!TextUtils.isEmpty(lastPage)) {
                        props.put("lastPage", lastPage);
                    }
                    String prevModule = getSrcModule();
                    if (null != prevModule) {
                        props.put("prevModule", prevModule);
                    }
                    // pageKey is null when the serviceId was set through setServiceId and not
                    // through pageView. No start time is recorded then.
                    if (pageKey != null) {
                        PageStartInfo plist = new PageStartInfo(pageKey, SystemClock.elapsedRealtime());
                        pageStartTimes.put(pageKey, plist);
                        lastPageInfo = plist;
                    }
                    break;
                default:
                    break;
            }
            // Fallback currPage for every service whose branch did not set one.
            if (TextUtils.isEmpty(props.get("currPage"))) {
                props.put("currPage", resolvePageKey());
            }
            long clientTime = ServerTimeSync.currentTime();
            UploadEvent event = new UploadEvent(serviceId, clientTime, 0, metaId, props, true, sessionStartTime, resList, PluginAgent.nextClickId(), 0);
            event.propsM = propsList;
            event.setUbtSource(TraceSourceManager.buildSourceList());
            // A ubtTraceId prop is copied onto the view only if the view is still alive.
            if (viewRef != null && viewRef.get() != null && props.containsKey(UBT_TRACE_ID_KEY)) {
                // 点击/曝光的强制ubt传递
                AutoTraceHelper.setViewUbtTraceId(viewRef.get(), props.get(UBT_TRACE_ID_KEY));
            }
            if (serviceId.equals("click")) {
                // 点击事件记录来源view
                TraceSourceManager.bindUploadSource(viewRef != null ? viewRef.get() : null, event);
            }
            UbtLocalSourceModel ubtTraceModel = TraceSourceManager.createPageTraceModel(viewRef != null ? viewRef.get() : null, metaId);
            if (ubtTraceModel != null) {
                event.setUbtTraceId(ubtTraceModel.ubtTraceId, ubtTraceModel.ubtPrevTraceId);
            }
            if (viewRef == null || viewRef.get() == null) {
                TraceLog.debug("", "refView is null");
            }

            return event;
        }

        public void send() {
            dispatch(build());
        }

        /**
         * Drops null events, and drops everything while tracing is off or before the handler
         * exists. A startUp of type 6, or a builder marked uploadAtOnce, is flagged for immediate
         * upload. The event then reaches saveAndUpload on the event thread through
         * MSG_UPLOAD_EVENT, without configuration matching.
         */
        public void dispatch(UploadEvent event) {
            if (event == null) {
                return;
            }
            if (TraceApi.getInstance() == null || !TraceApi.getInstance().isTracing() || TraceApi.getInstance().getHandler() == null) {
                return;
            }
            if ("startUp".equals(event.serviceId) && fromType == 6) {
                event.setUploadAtOnce(true);
            }
            if (uploadAtOnce) {
                event.setUploadAtOnce(true);
            }

            TraceApi.getInstance().getHandler().sendMessage(TraceApi.getInstance().getHandler().obtainMessage(TraceApi.MSG_UPLOAD_EVENT, event));
        }

        /**
         * The last built pageview's key takes precedence over the Event current page; any
         * throwable yields an empty string.
         */
        private String resolvePageKey() {
            try {
                if (null != lastPageInfo) {
                    return lastPageInfo.pageId;
                }
                return Event.getCurrPageStr();
            } catch (Throwable uri) {
                ViewTraceUtils.logError(uri);
            }
            return "";
        }

        /**
         * Also records the last page as the external previous page; returns an empty string when
         * no pageview has been built yet.
         */
        private String resolvePrevPage() {
            if (null != lastPageInfo) {
                Event.setExternalPrePageStr(lastPageInfo.pageId);
                return lastPageInfo.pageId;
            }
            return "";
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }


}
