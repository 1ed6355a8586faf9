/*
 * Holds the metadata of one downloadable hybrid component package and lazily attaches its parsed
 * CompConfig. That metadata is the id, download url, md5, version and several flags, and the page,
 * preload and resource lists are taken from the config. Instances are built from Gson or org.json
 * objects, from explicit values, or from a Parcel. Every path except the Parcel one sets the cache
 * directory through the overridable getDefaultCacheDir and getDefaultUrl. Config text comes either
 * from configContent handed in or from config.json under cacheDir/id/version, and getPage,
 * getConfig, getConfigContent and loadConfigIfAbsent all go through readConfigFile and setConfig.
 * compareVersion and needsUpdate order versions segment by segment, while equality rests on id,
 * version and md5.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.util.JsonUtil;
import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe a component
 */
public class Component implements Parcelable {

    private static final String TAG = "comp_component";

    /**
     * packageType defaults to TYPE_NORMAL when the json lacks "packagetype"; of these constants
     * only TYPE_PRESET is tested, by isDirectPackage.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_PRESET = 1;

    public static final int TYPE_FORCE = 2;

    public static final int TYPE_CARD = 3;

    /**
     * Set from getDefaultUrl in the non-Parcel constructors and not written to the parcel.
     */
    private String baseUrl = null;
    /* 缓存存储路径 */
    private String cacheDir = null;
    /* 组件ID */
    private String componentId;
    /* 组件包下载路径 */
    private String downloadUrl;
    /* 组件包MD5 */
    private String md5;

    /**
     * Read from the "down" key, 0 when absent.
     */
    private int downFlag;
    /* 组件包版本号 */
    private String version;

    private CompConfig config;

    /**
     * Read from "depversion"; the field constructor writes it into configJson only when it is
     * non-empty.
     */
    private String depVersion;

    private int packageType;
    /* 是否必须使用此版本 0:不是 1：是 */
    private int forceFlag;

    /**
     * Read from the "isCard" key, 0 when absent.
     */
    private int cardFlag;

    /**
     * JSON text of the component's own descriptor: the source object's toString, or an object
     * rebuilt from the explicit fields, which stays null if building it throws.
     */
    private String configJson;

    /**
     * Raw config.json text; when it is non-empty, readConfigFile returns it instead of touching
     * disk.
     */
    private String configContent;
    private String degradeUrl;

    /**
     * Mirrors config.getResourceFiles(); setConfig keeps it in step with pages and preloadFiles.
     */
    private String[] resourceFiles;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. cacheDir and baseUrl are
     * not parcelled, so they stay null here and getVersionDir returns null, which leaves
     * configContent as the only config source.
     */
    protected Component(final Parcel in) {
        componentId = in.readString();
        downloadUrl = in.readString();
        md5 = in.readString();
        downFlag = in.readInt();
        version = in.readString();
        config = in.readParcelable(CompConfig.class.getClassLoader());
        depVersion = in.readString();
        packageType = in.readInt();
        forceFlag = in.readInt();
        cardFlag = in.readInt();
        configJson = in.readString();
        configContent = in.readString();
        degradeUrl = in.readString();
        // pages, preloadFiles and resourceFiles come from the parcelled config, so getPage works without
        // reloading.
        if (config != null) {
            pages = config.getPages();
            preloadFiles = config.getPreloadFiles();
            resourceFiles = config.getResourceFiles();
        }
    }

    /**
     * id and url are required through requireString; the other keys are optional with defaults.
     * The config is parsed at once only when configContent is non-empty; otherwise it is loaded
     * lazily.
     */
    public Component(JsonObject json, String configContent) throws JsonParseException {
        componentId = JsonUtil.requireString(json, "id");
        downloadUrl = JsonUtil.requireString(json, "url");
        md5 = JsonUtil.getString(json, "md5");
        downFlag = JsonUtil.getInt(json, "down", 0);
        version = JsonUtil.getString(json, "version");
        depVersion = JsonUtil.getString(json, "depversion");
        packageType = JsonUtil.getInt(json, "packagetype", TYPE_NORMAL);
        forceFlag = JsonUtil.getInt(json, "isforce", 0);
        cardFlag = JsonUtil.getInt(json, "isCard", 0);
        degradeUrl = JsonUtil.getString(json, "degradeUrl");
        configJson = json.toString();
        this.configContent = configContent;
        // cacheDir must be set before loadConfig runs, because readConfigFile falls back to the
        // file under it.
        cacheDir = getDefaultCacheDir();
        baseUrl = getDefaultUrl();
        if (!TextUtils.isEmpty(this.configContent)) {
            loadConfig();
        }
    }

    /* ignoredCardFlag 不会被保存，卡片标记取 cardFlag */
    protected Component(String id, String url, String md5, int down, String version,
            String depVersion, int packageType, int forceFlag, int ignoredCardFlag, int cardFlag, String degradeUrl) {
        // Stores the explicit values and rebuilds configJson from them with the same keys the JSON
        // constructors read; no config is loaded here.
        componentId = id;
        downloadUrl = url;
        this.md5 = md5;
        downFlag = down;
        this.version = version;
        this.depVersion = depVersion;
        this.packageType = packageType;
        this.forceFlag = forceFlag;
        this.cardFlag = cardFlag;
        this.degradeUrl = degradeUrl;

        // A JSONException from put is only printed, so configJson stays null while the fields
        // above remain set.
        try {
            JSONObject json = new JSONObject();
            json.put("id", componentId);
            json.put("url", downloadUrl);
            json.put("md5", md5);
            json.put("down", down);
            json.put("version", version);
            if (!TextUtils.isEmpty(depVersion)) {
                json.put("depversion", depVersion);
            }

            json.put("packagetype", packageType);
            json.put("isforce", forceFlag);
            json.put("isCard", cardFlag);
            if (!TextUtils.isEmpty(degradeUrl)) {
                json.put("degradeUrl", degradeUrl);
            }
            configJson = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheDir = getDefaultCacheDir();
        baseUrl = getDefaultUrl();
    }

    /**
     * org.json twin of the Gson constructor. getString throws JSONException when id or url is
     * missing, and optString turns absent md5, version, depversion and degradeUrl into empty
     * strings rather than null.
     */
    public Component(JSONObject json, String configContent) throws JSONException {
        componentId = json.getString("id");
        downloadUrl = json.getString("url");
        md5 = json.optString("md5");
        downFlag = json.optInt("down", 0);
        version = json.optString("version");
        depVersion = json.optString("depversion");
        packageType = json.optInt("packagetype", TYPE_NORMAL);
        forceFlag = json.optInt("isforce", 0);
        cardFlag = json.optInt("isCard", 0);
        degradeUrl = json.optString("degradeUrl");
        configJson = json.toString();
        this.configContent = configContent;
        cacheDir = getDefaultCacheDir();
        baseUrl = getDefaultUrl();
        if (!TextUtils.isEmpty(this.configContent)) {
            loadConfig();
        }
    }

    public Component(String id, String url, String md5, String version, int forceFlag) {
        // Shortcut for a normal, non-card package with no dependency version and no degrade url;
        // TYPE_NORMAL (0) also serves as the down flag.
        this(id, url, md5, TYPE_NORMAL, version, null, TYPE_NORMAL, forceFlag, 0, null);
    }

    public Component(String id, String url, String md5, String version, int forceFlag, String degradeUrl) {
        this(id, url, md5, TYPE_NORMAL, version, null, TYPE_NORMAL, forceFlag, 0, degradeUrl);
    }

    public Component(String id, String url, String md5, int down, String version,
            String depVersion, int packageType, int forceFlag, int cardFlag, String degradeUrl) {

        // Routes through the protected constructor with 0 as the ignored card flag, so the
        // cardFlag given here is the one stored.
        this(id, url, md5, down, version, depVersion, packageType, forceFlag, 0, cardFlag, degradeUrl);
    }

    /**
     * @param id 组件id
     * @param url 组件包下载url
     * @param md5 组件包下载url对应包的md5
     * @param version 组件包版本号
     * @param isforce 是否必须使用此版本 0:不是 1：是
     */
    public Component(String id, String url, String md5, int downFlag, String version,
            String depVersion, int packageType, int isforce, int cardFlag, String configContent, String degradeUrl) {

        // The chained constructor has already set cacheDir, so loadConfig below can parse
        // configContent; an empty configContent leaves the config to be loaded lazily.
        this(id, url, md5, downFlag, version, depVersion, packageType, isforce, 0, cardFlag, degradeUrl);
        this.configContent = configContent;
        if (!TextUtils.isEmpty(configContent)) {
            loadConfig();
        }
    }

    /* 返回组件ID */
    public String getId() {
        return componentId;
    }

    /* 返回组件包下载URL */
    public String getUrl() {
        return downloadUrl;
    }

    /* 返回组件包MD5 */
    public String getMd5() {
        return md5;
    }

    public boolean isDirectPackage() {
        // True only when packageType equals TYPE_PRESET (1).
        return packageType == TYPE_PRESET;
    }

    public int getDownFlag() {
        return downFlag;
    }

    /* 返回组件包版本号 */
    public String getVersion() {
        return version;
    }

    public String getDepVersion() {
        return depVersion;
    }

    public int getPackageType() {
        return packageType;
    }

    /* 是否必须使用此版本 0:不是 1：是 */
    public boolean isForce() {
        // Only the value 1 counts as forced; any other value, including 2, reads as not forced.
        return forceFlag == 0x01;
    }

    public int getCardFlag() {
        return cardFlag;
    }

    public String[] getPreloadFiles() {
        return preloadFiles;
    }

    public String[] getResourceFiles() {
        return resourceFiles;
    }

    public boolean isOfflineEnabled() {
        // False while no config has been loaded; this getter never triggers loading.
        return  config != null && config.getOfflineFlag() == 1;
    }

    /**
     * 如果没有加载过config信息，就去加载
     *
     * @return 加载是否成功
     */
    public boolean loadConfigIfAbsent() {
        // A config that is already present counts as success without rereading; otherwise one load
        // is attempted, and success means it produced a config.
        if (config != null) {
            return true;
        }
        loadConfig();
        return config != null;
    }

    /* 读取config.json */
    public String getConfigContent() {
        // When configContent is empty, this reads config.json and as a side effect sets config and
        // caches the text; it returns null if neither source yields content.
        if (TextUtils.isEmpty(configContent)) {
            readConfigFile();
        }
        return configContent;
    }

    public String getConfigJson() {
        return configJson;
    }

    public CompConfig getConfig(boolean reload) {
        // reload forces a fresh parse even when a config exists. A failed reload leaves the
        // previous config in place, because loadConfig calls setConfig only after a successful
        // parse.
        if (config == null || reload) {
            loadConfig();
        }
        return config;
    }

    private synchronized boolean loadConfig() {
        // Synchronized with setConfig so that config and its derived arrays change together. When
        // the text comes from disk, readConfigFile has already set config, and it is parsed and
        // set a second time here.
        final String content = readConfigFile();
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(content);
            setConfig(new CompConfig(json, getVersionDir()));
            return true;
        } catch (JSONException e) {
            Log.w("comp", "fail to read conig from json " + configContent, e);
            return false;
        }
    }

    private String readConfigFile() {
        // Cached text is returned without being parsed; only the disk path parses the text and
        // sets config.
        if (!TextUtils.isEmpty(configContent)) {
            return configContent;
        }
        final File configFile = getConfigFile();
        // A missing, empty or unreadable file, or invalid JSON in it, yields null. configContent
        // is cached only after parsing succeeds, so bad file text is never kept.
        if (configFile != null && configFile.length() > 0) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(configFile);
                final String content = StreamUtil.toText(in);
                if (HybridEnv.isCacheStale()) {
                    Log.d("comp", "read (" + configFile + ") ");
                }
                JSONObject json = new JSONObject(content);
                setConfig(new CompConfig(json, getVersionDir()));
                this.configContent = content;
                return configContent;
            } catch (Exception e) {
                Log.w("comp", "fail to read config from file " + configFile, e);
                return null;
            } finally {
                // Runs on every exit, including when in is still null because opening the file
                // threw.
                StreamUtil.closeQuietly((Closeable) in);
            }
        }
        return null;
    }

    private File getConfigFile() {
        // Without a cacheDir there is no file to read, as after unparcelling or for a
        // DebugComponent outside debug mode.
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        String dir = getVersionDir();
        return new File(dir, "config.json");
    }

    public String getVersionDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        // The layout is cacheDir/componentId/version; for example, cacheDir "c", id "live" and
        // version "1.2.0" give c/live/1.2.0 with a "/" separator. CompConfig receives this path as
        // its base directory.
        return cacheDir + File.separator + componentId + File.separator + version;
    }

    public String getComponentDir(){
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        // Parent directory of every version directory of this component.
        return cacheDir + File.separator + componentId;
    }

    public synchronized void setConfig(CompConfig config) {
        // Passing null also clears pages, preloadFiles and resourceFiles, so the next getPage call
        // tries to load again.
        this.config = config;
        if (config != null) {
            pages = config.getPages();
            preloadFiles = config.getPreloadFiles();
            resourceFiles = config.getResourceFiles();
        } else {
            pages = null;
            preloadFiles = null;
            resourceFiles = null;
        }
    }

    /**
     * Derived from config; null means nothing is loaded yet, which makes getPage attempt a load.
     */
    private CompPage[] pages;
    private String[] preloadFiles;

    public CompPage getPage(String pageId) {
        // An empty id returns null without triggering a load.
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        if (pages == null) {
            loadConfig();
        }
        // The array is read once into a local, so a concurrent setConfig cannot swap it in the
        // middle of the loop.
        CompPage[] currentPages = pages;
        if (currentPages != null) {
            for (CompPage page : currentPages) {
                // Matching is by exact, case-sensitive id, and the first page with that id is
                // returned.
                if (page.getId().equals(pageId)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * 当前Component相对于提供的component更新时，版本号必须比提供的component高>
     */
    public boolean needsUpdate(Component other) {
        // Both checks throw instead of returning false, so callers must pass a component with the
        // same id.
        if (other == null) {
            throw new IllegalArgumentException("component is null, why are you comparing..");
        }
        if (!componentId.equals(other.getId())) {
            throw new IllegalArgumentException("component id not match, why are you comparing..");
        }
        // An other with an empty version always loses, even when this version is also empty, while
        // an empty own version never wins. For example, this "1.10.0" against other "1.9.5" gives
        // compareVersion 1, so the result is true.
        if (TextUtils.isEmpty(other.getVersion())) {
            return true;
        }
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        return compareVersion(this.version, other.getVersion()) > 0;
    }

    @Override
    public int hashCode() {
        // Uses only the id, which stays consistent with equals because equal components always
        // share an id; componentId must be non-null.
        return componentId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o instanceof Component) {
           // Equal only when id, version and md5 all match, so a new version of the same id
           // compares unequal.
           return TextUtils.equals(md5, ((Component) o).md5)
                    && TextUtils.equals(version, ((Component) o).version)
                    && componentId.equals(((Component) o).getId());
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" +
                "id:" + componentId +
                ", url:" + downloadUrl +
                ", md5:" + md5 +
                ", down:" + downFlag +
                ", version:" + version +
                ", config:" + config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(componentId);
        dest.writeString(downloadUrl);
        dest.writeString(md5);
        dest.writeInt(downFlag);
        dest.writeString(version);
        dest.writeParcelable(config, flags);
        dest.writeString(depVersion);
        dest.writeInt(packageType);
        dest.writeInt(forceFlag);
        dest.writeInt(cardFlag);
        dest.writeString(configJson);
        dest.writeString(configContent);
        dest.writeString(degradeUrl);
    }

    public static final Parcelable.Creator<Component> CREATOR = new Parcelable.Creator<Component>() {
        @Override
        public Component createFromParcel(Parcel in) {
            return new Component(in);
        }

        @Override
        public Component[] newArray(int size) {
            return new Component[size];
        }
    };

    /**
     * Called from the non-Parcel constructors, so an override must not depend on subclass fields.
     */
    protected String getDefaultUrl() {
        return ComponentManager.getInstance().getExternalDir();
    }

    /**
     * Called during construction; DebugComponent overrides it to point at the debug directory.
     */
    protected String getDefaultCacheDir() {
        return ComponentManager.getInstance().getInternalDir();
    }

    public String getDegradeUrl() {
        return degradeUrl;
    }

    /**
     * 比较两个版本的大小
     */
    public static int compareVersion(String v1, String v2) {

        // null sorts below any non-null version, and two nulls are equal.
        if (v1 == null && v2 == null) {
            return 0;
        }

        if (v1 == null) {
            return -1;
        }

        if (v2 == null) {
            return 1;
        }

        //1.点切分版号
        String[] s1 = v1.split("\\.");
        String[] s2 = v2.split("\\.");
        //2.取小的长度作为循环遍历的依据
        int len1 = s1.length;
        int len2 = s2.length;
        int min = Math.min(len1, len2);
        for (int i = 0; i < min; i++) {
            //取每一段的字符串比较，注意有可能出现版本比较包含字符串
            try {
                // Numeric segments compare as numbers, so "1.10" is greater than "1.9". If either
                // segment is not an int, the two segments compare as strings, and the raw
                // compareTo difference is returned, which may be any non-zero int rather than just
                // 1 or -1.
                int value1 = Integer.parseInt(s1[i]);
                int value2 = Integer.parseInt(s2[i]);
                if (value1 > value2) {
                    return 1;
                } else if (value1 < value2) {
                    return -1;
                }
            } catch (Exception exception) {
                int comparison = s1[i].compareTo(s2[i]);
                if (comparison != 0) {
                    return comparison;
                }
            }
        }
        //3.走到这一步，如果len1=len2,说明两个版本号相同，否则肯定是不相同的
        if (len1 > len2) {
            return 1;
        } else if (len1 < len2) {
            return -1;
        } else {
            return 0;
        }
    }

}
