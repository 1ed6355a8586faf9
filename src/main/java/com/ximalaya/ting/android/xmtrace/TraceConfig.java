/*
 * Holds the tracing SDK's settings, built once through Builder and read by the network host and
 * the event code. The constructor does three things: it reads the app version, creates the xmtrace
 * cache directory under the app's files dir, and restores from the private preferences file the
 * saved service type, whether this is a first run, and the last active config version. The service
 * type picks the collector domain that every upload and config URL is built from, unless an
 * explicit upload host or the app's local server setting overrides it. Version info and service
 * type are written back to preferences through their save methods.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 埋点 SDK 的配置：产品与设备信息、上报与配置下载的地址、网络代理（TraceHost）、各开关与本地持久化。
 */
public class TraceConfig {
    /**
     * Service environments; a saved value is restored under KEY_SERVICE_TYPE, and getBaseUrl uses
     * it to choose the collector domain.
     */
    public static final int SERVICE_TYPE_TEST = 1;
    public static final int SERVICE_TYPE_RELEASE = 2;
    public static final int SERVICE_TYPE_UAT = 3;

    /**
     * Keys and names inside the single private preferences file and the cache directory; the
     * static pref helpers below share the same file, so new keys must not reuse these names.
     */
    private static final String PREFS_NAME = "xm_trace_config";
    private static final String KEY_TRACE_ENABLED = "trace_enabled";
    private static final String KEY_SERVICE_TYPE = "service_type";
    private static final String KEY_XLOG_ENVIRONMENT = "xlog_environment";
    private static final String KEY_VERSION_INFO = "config_version_info";
    private static final String KEY_INSTALLED_VERSION = "installed_app_version";
    private static final String CONFIG_FILE_NAME = "trace_config.cfg";
    /**
     * Batch size until setMaxQueueSize changes it; XlogTraceHost flushes once the store holds this
     * many events.
     */
    private static final int DEFAULT_QUEUE_SIZE = 30;

    /**
     * Static and reassigned by every constructor call, so with several configs the last one built
     * decides where clearConfigCache deletes the config file.
     */
    public static File cacheDir;

    @IntDef({SERVICE_TYPE_TEST, SERVICE_TYPE_RELEASE, SERVICE_TYPE_UAT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceTypeDef {
    }

    private final Context context;
    private final TraceHost networkDelegate;
    private final String sdkName;
    private final String productName;
    private final String channel;
    private final String uploadHost;
    private final boolean logEnabled;
    private final String appVersion;
    private final boolean freshInstall;
    /**
     * Not final, because saveServiceType can switch environments after construction.
     */
    private int serviceType;
    private int maxQueueSize = DEFAULT_QUEUE_SIZE;
    /**
     * Volatile so a change made on one thread is seen by threads calling isTracing,
     * getShouldUpload or getTrackExposure.
     */
    private volatile boolean trackingEnabled = true;
    private volatile boolean exposureEnabled = true;
    /**
     * Last known config version. It is restored from JSON in preferences, and is null until one is
     * set, or after clearConfigCache.
     */
    private ConfigInfo.VersionInfo activeVersionInfo;

    private TraceConfig(Builder builder) {
        this.context = builder.context;
        this.networkDelegate = builder.networkDelegate;
        this.sdkName = builder.sdkName;
        this.productName = builder.productName;
        this.channel = builder.channel;
        this.uploadHost = builder.uploadHost;
        this.logEnabled = builder.debugLogging;
        this.appVersion = ViewTraceUtils.getAppVersionName(context);
        cacheDir = new File(context.getFilesDir(), "xmtrace");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        SharedPreferences prefs = getPrefs(context);
        // A stored type wins over the builder's only when it is one of the three known values. A
        // missing key reads as 0, so it falls back to builder.serviceType, which is RELEASE unless
        // set.
        int saved = prefs.getInt(KEY_SERVICE_TYPE, 0);
        this.serviceType = isValidServiceType(saved) ? saved : builder.serviceType;
        String installed = prefs.getString(KEY_INSTALLED_VERSION, null);
        // Fresh means no version was ever recorded. An upgrade is not fresh, but the stored
        // version is still updated so the next start compares against the new one.
        this.freshInstall = installed == null;
        if (!TextUtils.equals(installed, appVersion)) {
            prefs.edit().putString(KEY_INSTALLED_VERSION, appVersion).apply();
        }
        // A corrupt JSON string is only logged, leaving activeVersionInfo null so getCid returns
        // 0.
        String info = prefs.getString(KEY_VERSION_INFO, null);
        if (info != null) {
            try {
                activeVersionInfo = new Gson().fromJson(info, ConfigInfo.VersionInfo.class);
            } catch (Exception e) {
                TraceLog.debug("TraceConfig", "bad version info " + e.getMessage());
            }
        }
    }

    /**
     * Only context and networkDelegate are required. The other fields stay null or false, and
     * serviceType defaults to RELEASE.
     */
    public static class Builder {
        private final Context context;
        private final TraceHost networkDelegate;
        private String sdkName;
        private String productName;
        private String channel;
        private String uploadHost;
        private boolean debugLogging;
        private int serviceType = SERVICE_TYPE_RELEASE;

        public Builder(@NonNull Context context, @NonNull TraceHost networkDelegate) {
            // Keeps the application context so the config does not hold an Activity; the given
            // context is used only when there is no application context.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.networkDelegate = networkDelegate;
        }

        public Builder withSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder withProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder withDebugLogging(boolean debugLogging) {
            this.debugLogging = debugLogging;
            return this;
        }

        public Builder withChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder withUploadHost(String uploadHost) {
            this.uploadHost = uploadHost;
            return this;
        }

        public Builder withServiceType(@ServiceTypeDef int serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public TraceConfig build() {
            return new TraceConfig(this);
        }
    }

    // ---- addresses ----

    /**
     * 上报域名：构建时给出的地址（http 开头）优先，其次是应用的本地服务开关，否则按服务环境取默认域名。
     */
    public String getBaseUrl() {
        // A trailing slash is dropped so the path suffixes below, which start with "/", are not
        // doubled. A host that does not start with "http" is ignored completely.
        if (!TextUtils.isEmpty(uploadHost) && uploadHost.startsWith("http")) {
            return uploadHost.endsWith("/") ? uploadHost.substring(0, uploadHost.length() - 1) : uploadHost;
        }
        // A non-null local server address outranks the service type.
        String local = ServerEnvironment.localServer();
        if (local != null) {
            return local;
        }
        switch (serviceType) {
            case SERVICE_TYPE_TEST:
                return "http://xdcs-collector.test.audiohub.example";
            case SERVICE_TYPE_UAT:
                return "http://xdcs-collector.uat.audiohub.example";
            // Any other value, including RELEASE, maps to the production domain.
            default:
                return "http://xdcs-collector.audiohub.example";
        }
    }

    /** 批量事件上报地址（gzip 压缩的 json 数组） */
    public String getUploadUrl() {
        return getBaseUrl() + "/nyx/v2/ubt/batch";
    }

    /** 配置版本查询地址 */
    public String getTrackCdnUrl() {
        return getBaseUrl() + "/nyx/v1/config/versions";
    }

    /** 调试：已加载的埋点列表上传地址 */
    public String getTracksUrl() {
        return getBaseUrl() + "/nyx/v1/debug/tracks";
    }

    /** 调试：单个事件实时上传地址 */
    public String getTrackNameUrl() {
        return getBaseUrl() + "/nyx/v1/debug/event";
    }

    public String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    // ---- identity ----

    public TraceHost getNetworkDelegate() {
        return networkDelegate;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getDeviceId() {
        return sdkName;
    }

    public String getProductName() {
        return productName;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isFreshInstall() {
        return freshInstall;
    }

    public boolean isOfficial() {
        return serviceType == SERVICE_TYPE_RELEASE;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    // ---- config version ----

    public int getCid() {
        // 0 means no config version is known yet.
        return activeVersionInfo == null ? 0 : activeVersionInfo.cid;
    }

    public ConfigInfo.VersionInfo getActiveVersionInfo() {
        return activeVersionInfo;
    }

    public void setActiveVersionInfo(ConfigInfo.VersionInfo info) {
        this.activeVersionInfo = info;
    }

    /**
     * Same effect as setActiveVersionInfo. Neither setter persists, so call saveVersionInfo to
     * keep the value across restarts.
     */
    public void setCurrentVersionInfo(ConfigInfo.VersionInfo info) {
        this.activeVersionInfo = info;
    }

    /**
     * Null removes the stored entry. Otherwise the info is saved as Gson JSON, which the
     * constructor reads back on the next start.
     */
    public void saveVersionInfo(Context context, ConfigInfo.VersionInfo info) {
        if (info == null) {
            getPrefs(context).edit().remove(KEY_VERSION_INFO).apply();
        } else {
            getPrefs(context).edit().putString(KEY_VERSION_INFO, new Gson().toJson(info)).apply();
        }
    }

    /**
     * 清除本地的配置文件与版本，下次检查时重新下载
     */
    public void clearConfigCache(Context context) {
        // Memory, preferences and the file are cleared together, so the next start cannot restore
        // a version whose config file is gone.
        activeVersionInfo = null;
        saveVersionInfo(context, null);
        if (cacheDir != null) {
            File file = new File(cacheDir, CONFIG_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // ---- switches ----

    public boolean isTracing() {
        // Needs both the switch and a network delegate, since without a delegate there is nowhere
        // to upload.
        return trackingEnabled && networkDelegate != null;
    }

    public void setTrackingEnabled(boolean enabled) {
        this.trackingEnabled = enabled;
    }

    public boolean getSampled() {
        return trackingEnabled;
    }

    public boolean getShouldUpload() {
        return trackingEnabled && networkDelegate != null;
    }

    public boolean getTrackExposure() {
        return exposureEnabled;
    }

    public boolean isExposureEnabled() {
        return exposureEnabled;
    }

    /**
     * The persisted value goes under "EXPLORE_SWITCH_KEY". This class never reads it back, so
     * restoring it at start is up to the caller.
     */
    public void setExploreSwitch(boolean explore, boolean persist) {
        this.exposureEnabled = explore;
        if (persist) {
            putBoolean(context, "EXPLORE_SWITCH_KEY", explore);
        }
    }

    /**
     * Real-time upload is on for RELEASE and UAT and off only for TEST.
     */
    public boolean isRealTimeEnabled() {
        return serviceType != SERVICE_TYPE_TEST;
    }

    /**
     * 配置了原始 viewId 上报的 metaId
     */
    public boolean hasEnabledKey(String key) {
        // Example: "1234" is looked up as metaId 1234 in ConfigDataModel.clickMetaIdMap, while
        // null, "" or "12a" return false before any parsing.
        if (TextUtils.isEmpty(key) || !TextUtils.isDigitsOnly(key)) {
            return false;
        }
        return ConfigDataModel.clickMetaIdMap.containsKey(Integer.parseInt(key));
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    /**
     * No bound check here; XlogTraceHost.flush raises values below 1 to 1 when it fetches batches.
     */
    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    // ---- service type / environment ----

    /**
     * 当前服务环境（本地事件缓存按环境区分，切换环境时清空）
     */
    public int getCacheSize() {
        return serviceType;
    }

    public boolean isValidServiceType(int type) {
        return type == SERVICE_TYPE_TEST || type == SERVICE_TYPE_RELEASE || type == SERVICE_TYPE_UAT;
    }

    /**
     * Updates both memory and preferences, so getBaseUrl switches at once and the choice survives
     * restarts, because the constructor prefers a saved valid type.
     */
    public void saveServiceType(Context context, int type) {
        this.serviceType = type;
        getPrefs(context).edit().putInt(KEY_SERVICE_TYPE, type).apply();
    }

    public int getXlogEnvironment(Context context) {
        // 0 when never set.
        return getPrefs(context).getInt(KEY_XLOG_ENVIRONMENT, 0);
    }

    public void setXlogEnvironment(Context context, int environment) {
        getPrefs(context).edit().putInt(KEY_XLOG_ENVIRONMENT, environment).apply();
    }

    // ---- preferences ----

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Writes KEY_TRACE_ENABLED only; the in-memory trackingEnabled switch is left as it is.
     */
    public static void setPrefBoolean(Context context, boolean enabled) {
        putBoolean(context, KEY_TRACE_ENABLED, enabled);
    }
}
