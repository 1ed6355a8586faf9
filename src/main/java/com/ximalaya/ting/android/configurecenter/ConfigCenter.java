/*
 * Serves remote configuration values by group and name from two sources. The A/B payload held by
 * AbTestSyncManager is consulted first, and the item groups held by the package's ConfigManager
 * store are the fallback. init must supply the Signer before fetchConfigs or fetchConfig run;
 * otherwise they throw ServerException with code 1015. Both sources signal readiness through one
 * shared ReadyNotifier, which marks the center initialized and releases listeners and parked async
 * queries. Async reads run on a one-thread query pool and deliver on the main thread, while read
 * reports go to the update pool and are logged through the Signer.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.configurecenter.api.ConfigManager;
import com.ximalaya.ting.android.configurecenter.api.ConfigValue;
import com.ximalaya.ting.android.configurecenter.api.Signer;
import com.ximalaya.ting.android.configurecenter.exception.ApiException;
import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.configurecenter.exception.ServerException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.httpclient.HttpConfig;
import com.ximalaya.ting.httpclient.HttpManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCenter implements ConfigManager {
    private static final String MODE_OFF = "off";
    private static final String MODE_ONLY_AB = "onlyab";
    private static final String MODE_ONLY_FOOTBALL = "onlyfootball";
    private static final String MODE_ALL = "all";
    /**
     * Cached values longer than this are never reported as read: a 17-character value is skipped,
     * while a 16-character one may still be posted.
     */
    private static final int MAX_VALUE_LENGTH = 16;
    private static final String SYS_GROUP = "sys";
    private static final String ITEM_READ_REPORT_NAME = "itemReadReport";
    /**
     * Current priority, starting at 1. setPriority(Context,int) clears both caches when it
     * changes, and UrlBuilder picks its base URL from this value.
     */
    @Priority
    private int mode = 1;
    private Handler mainHandler;
    /**
     * Set inside ReadyNotifier.markReady once abReady and sysReady are both true; load and switch
     * listeners added after that are called back immediately.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Handed with the notifier to the A/B fetcher; markReady sets whichever flag object it is
     * given before checking both.
     */
    private AtomicBoolean abReady = new AtomicBoolean(false);
    /**
     * The query pool is created lazily by the first async query, the update pool by init.
     */
    private ThreadPoolExecutor queryExecutor, updateExecutor;
    private AtomicBoolean sysReady = new AtomicBoolean(false);
    private Signer tracker;
    private boolean syncedFlag = false;//ab数据同步后为true
    private ReadyNotifier readyNotifier;
    /**
     * Read from the sys group's itemReadReport item when both sources become ready, or lazily by
     * FeedbackTask. Null means not read yet, and MODE_OFF stops reports from being posted.
     */
    private String readReportMode;
    final CopyOnWriteArrayList<ChangeListener> syncListeners;
    final CopyOnWriteArrayList<Callback2> valueChangeListeners;
    /**
     * Async queries parked because nothing was found and no groups were loaded yet. They are keyed
     * by callback, so a second query with the same callback replaces the first, and the notifier
     * replays them on ready or not ready.
     */
    final ConcurrentHashMap<Logger2, QueryRequest> pendingCallbacks;
    private final com.ximalaya.ting.android.configurecenter.ConfigManager itemStore;
    private final AbTestSyncManager remoteFetcher;

    /**
     * The notifier must exist before both stores, since each receives it together with its own
     * ready flag.
     */
    private ConfigCenter() {
        mainHandler = new Handler(Looper.getMainLooper());
        readReportMode = null;

        syncListeners = new CopyOnWriteArrayList<>();
        valueChangeListeners = new CopyOnWriteArrayList<>();
        pendingCallbacks = new ConcurrentHashMap<Logger2, QueryRequest>();
        readyNotifier = new DefaultReadyNotifier(this);
        itemStore = new com.ximalaya.ting.android.configurecenter.ConfigManager(readyNotifier, sysReady);
        remoteFetcher = new AbTestSyncManager(readyNotifier, abReady);
    }

    public static ConfigCenter getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public long getLastUpdated() {
        // Takes the older of the two sources' timestamps, so the value reflects whichever source
        // was refreshed least recently.
        return Math.min(itemStore.getLastUpdated(), remoteFetcher.getLastUpdated());
    }

    @Override
    public void setPriority(Context context, @ConfigManager.Priority int mode) {
        // Only a real change drops cached data; setting the same mode again keeps both caches.
        if (mode != this.mode) {
            this.mode = mode;
            clearCache(context);
        }
    }

    /**
     * Stores the Signer as tracker, which checkInitialized requires, and hands it to both sources.
     * It also configures the HTTP client and storage, then creates the update pool; read reports
     * posted before this are dropped.
     */
    @Override
    public ConfigManager init(Context context, Signer reader) {
        this.tracker = reader;
        HttpManager.getInstance().setConfig(HttpConfig.getInstance(context));
        itemStore.setConfigProvider(reader);
        remoteFetcher.setParamProvider(reader);
        ConfigStorage.init(context);
        ensureUpdateExecutor();
        return this;
    }

    /**
     * With zero core threads, one maximum thread and an unbounded queue, queries run one at a time
     * in submission order. The thread ends after one idle second.
     */
    private synchronized void ensureQueryExecutor() {
        if (queryExecutor == null) {
            synchronized (getInstance()) {
                if (queryExecutor == null)
                    queryExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "configure_center_async_query_thread");
                        }
                    });
            }
        }
    }

    private void ensureUpdateExecutor() {
        if (updateExecutor == null) {
            synchronized (ConfigCenter.class) {
                if (updateExecutor == null) {
                    // With an unbounded queue the pool never grows past its two core threads, so
                    // the maximum of five is never reached.
                    updateExecutor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "configure center update thread");
                        }
                    });
                }
            }
        }
    }

    /**
     * 在update线程池中执行任务
     *
     * @param runnable 任务
     */
    void postToUpdateExecutor(Runnable runnable) {
        // Silently drops the task when init has not yet created the pool.
        if (runnable != null && updateExecutor != null) {
            updateExecutor.execute(runnable);
        }
    }

    @Override
    public void fetchConfigs(Context context, String... itemGroupNames) throws ServerException {
        loadKeys(context, false, itemGroupNames);
    }

    /**
     * get configs from server
     *
     * @param context    context
     * @param itemNeeded need to get items from server
     * @throws ServerException server exception
     */
    private void loadKeys(Context context, boolean forceServerItem, String... itemNeeded) throws ServerException {
        // A null or empty group list does nothing, not even the initialization check.
        if (itemNeeded != null && itemNeeded.length > 0) {
            // syncedFlag is cleared before loading, so switch listeners added in the meantime
            // receive false. The A/B load is then started, the requested item groups are loaded
            // and the A/B data is refreshed.
            syncedFlag = false;
            checkInitialized();
            remoteFetcher.forceLoadConfigAsync(context);
            itemStore.load(context, itemNeeded);
            remoteFetcher.refresh(context);
        }
    }

    @Override
    public void fetchConfig(Context context, String data) throws ServerException {
        // Expects a JSON push such as {"triggerABTestDiff":true,"changeGroupNames":["sys"]}: the
        // flag resyncs A/B plans and the array refreshes only the listed item groups. Malformed
        // JSON or any other failure is printed and swallowed, so only a missing Signer surfaces as
        // an exception.
        checkInitialized();
        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.optBoolean("triggerABTestDiff", false)) {
                remoteFetcher.resyncPlans(context);
            }
            JSONArray itemGroupNames = jsonData.optJSONArray("changeGroupNames");
            if (itemGroupNames != null && itemGroupNames.length() > 0) {
                String[] needItemGroup = new String[itemGroupNames.length()];
                for (int i = 0; i < itemGroupNames.length(); i++) {
                    needItemGroup[i] = itemGroupNames.getString(i);
                }
                itemStore.refresh(context, needItemGroup);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public File getCacheFile() {
        if (itemStore != null) {
            return itemStore.getCacheFile();
        }
        return null;
    }

    @Override
    @Deprecated
    public void addLoadListener(ChangeListener loadListener) {
        // Duplicates are ignored. Once initialized, a new listener gets onChanged at once, even
        // when the last ready result was not synced.
        if (loadListener != null && !syncListeners.contains(loadListener)) {
            syncListeners.add(loadListener);
        }
        if (loadListener != null && initialized.get()) {
            loadListener.onChanged();
        }
    }

    @Override
    public void removeLoadListener(ChangeListener loadListener) {
        if (loadListener != null) {
            syncListeners.remove(loadListener);
        }
    }

    @Override
    public void addSwitchListener(Callback2 changeListener) {
        if (changeListener != null && !valueChangeListeners.contains(changeListener)) {
            valueChangeListeners.add(changeListener);
        }
        // As in addLoadListener, a duplicate is not added again but still receives the immediate
        // callback, here carrying the current syncedFlag.
        if (changeListener != null && initialized.get()) {
            changeListener.onResult(syncedFlag);
        }
    }

    @Override
    public void removeSwitchListener(Callback2 changeListener) {
        if (changeListener != null) {
            valueChangeListeners.remove(changeListener);
        }
    }

    /**
     * remove callback from pending queue
     *
     * @param callback callback to remove
     */
    @Override
    public void removePendingCallback(Logger2 callback) {
        pendingCallbacks.remove(callback);
    }

    /**
     * get bool value of item
     *
     * @param group        group
     * @param name         name
     * @param defaultValue default value to return
     * @return item value
     */
    @Override
    public boolean getBool(String group, String name, boolean defaultValue) {
        // Any ConfigException from requireBool, meaning neither source yielded a usable value,
        // falls back to the default; getInt, getFloat and getString follow the same pattern.
        try {
            return requireBool(group, name);
        } catch (ConfigException e) {
            /* just ignore */
        }
        return defaultValue;
    }

    @Override
    public int getInt(String group, String name, int defaultValue) {
        try {
            return requireInt(group, name);
        } catch (ConfigException e) {
            /* just ignore */
        }
        return defaultValue;
    }

    @Override
    public float getFloat(String group, String name, float defaultValue) {
        try {
            return requireFloat(group, name);
        } catch (ConfigException e) {
            /* just ignore */
        }
        return defaultValue;
    }

    @Override
    public String getString(String group, String name, String defaultValue) {
        try {
            return requireString(group, name);
        } catch (ConfigException e) {
            /* just ignore */
        }
        return defaultValue;
    }

    @Deprecated
    @Override
    public Enum getEnum(String group, String name) {
        // Reads only the item store: the cached A/B payload is not consulted and nothing is
        // reported. getList and getMap behave the same way.
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                return item.getEnum();
            } catch (Exception e) {
                // just ignore
            }
        }
        return null;
    }

    @Override
    public List getList(String group, String name) {
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                return item.getList();
            } catch (Exception e) {
                // just ignore
            }
        }
        return null;
    }

    @Override
    public Map getMap(String group, String name) {
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                return item.getMap();
            } catch (Exception e) {
                // just ignore
            }
        }
        return null;
    }

    /**
     * get item as jsonobject
     *
     * @param group
     * @param name
     * @return jsonobject
     */
    @Override
    public JSONObject getJsonObject(String group, String name) {
        // The cached A/B string takes precedence. If it is not valid JSON the error is printed and
        // the item store's JSON is tried instead.
        String cachedValue = getCachedString(group, name);
        if (cachedValue != null) {
            try {
                return new JSONObject(cachedValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                return new JSONObject(item.getJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 从缓存或配置中获取值，若无则返回直接默认值
     *
     * @param group   组名
     * @param name    配置key
     * @param defStr 默认值
     * @return 获得的内容
     */
    @Override
    public String getStringOr(String group, String name, String defStr) {
        // Unlike requireString, nothing is reported and the item's raw JSON text, not its string
        // value, is returned.
        String value = getCachedString(group, name);
        if (value != null) {
            return value;
        }
        Item item = itemStore.getItem(group, name);
        if (item == null) {
            return defStr;
        }
        try {
            return item.getJson();
        } catch (Exception e) {
            e.printStackTrace();
            return defStr;
        }
    }
    @Override
    public Item getItem(String group, String name) {
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            if (item.metaType <= 4) {
                try {
                    String value = item.getString(null);
                    reportItemRead(group, name, value, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    /**
     * get bool value. fail if  value not found or not bool
     *
     * @param group group
     * @param name  item name
     * @return boolean value
     */
    @Override
    public boolean requireBool(String group, String name) throws ConfigException {
        // A non-empty cached A/B string wins. Boolean.valueOf never throws, so text such as "yes"
        // yields false rather than falling through to the item store.
        boolean result;
        String value;
        value = getCachedString(group, name);
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Boolean.valueOf(value);
                reportItemRead(group, name, String.valueOf(result), true);
                return result;
            }
        } catch (Exception e) {
            // just ignore and continue
        }

        // Reached when the cached string is null or empty; a failure reading the item also ends in
        // ConfigException.
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                result = item.getBool();
                reportItemRead(group, name, String.valueOf(result), false);
                return result;
            } catch (Exception e) {
                // do nothing, just fail
            }
        }
        throw new ConfigException();
    }

    /**
     * get int value. fail if  value not found or not int
     *
     * @param group group
     * @param name  item name
     * @return int value
     */
    @Override
    public int requireInt(String group, String name) throws ConfigException {
        // A cached "12" returns 12 and is reported. A cached "1.5" throws NumberFormatException,
        // which is swallowed so that the item store is tried next.
        int result;
        String value = getCachedString(group, name);
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Integer.valueOf(value);
                reportItemRead(group, name, String.valueOf(result), true);
                return result;
            }
        } catch (Exception e) {
            // just ignore and continue
        }
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                result = item.getInt();
                reportItemRead(group, name, String.valueOf(result), false);
                return result;
            } catch (Exception e) {
                // do nothing, just fail
            }
        }
        throw new ConfigException();
    }

    /**
     * get float value. fail if  value not found or not float
     *
     * @param group group
     * @param name  item name
     * @return float value
     */
    @Override
    public float requireFloat(String group, String name) throws ConfigException {
        float result;
        String value = getCachedString(group, name);
        try {
            if (!TextUtils.isEmpty(value)) {
                // A cached "2" parses to 2.0 and is reported as "2.0".
                result = Float.valueOf(value);
                reportItemRead(group, name, String.valueOf(result), true);
                return result;
            }
        } catch (Exception e) {
            // just ignore and continue
        }
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                result = item.getFloat();
                reportItemRead(group, name, String.valueOf(result), false);
                return result;
            } catch (Exception e) {
                // do nothing, just fail
            }
        }
        throw new ConfigException();
    }

    /**
     * get string value. fail if  value not found
     *
     * @param group group
     * @param name  item name
     * @return string value
     */
    @Override
    public String requireString(String group, String name) throws ConfigException {
        String value;
        value = getCachedString(group, name);
        // Unlike the other require methods, an empty cached string counts as found and is
        // returned, since only null falls through to the item store.
        if (value != null) {
            reportItemRead(group, name, value, true);
            return value;
        }
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                String v = item.getString();
                reportItemRead(group, name, v, false);
                return v;
            } catch (Exception e) {
                //do nothing, just fail
            }
        }
        throw new ConfigException();
    }

    /**
     * Same lookup order as requireString, but with no reporting and null instead of an exception.
     * It is used to read the report mode, so that reading itemReadReport triggers no report of its
     * own.
     */
    private String getStringValue(String group, String name) {
        String value = getCachedString(group, name);
        if (value != null) {
            return value;
        }
        Item item = itemStore.getItem(group, name);
        if (item != null) {
            try {
                return item.getString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * query item asynchronously as json object
     *
     * @param group    group
     * @param name     name
     * @param callback callback
     */
    @Override
    public void getJsonObjectAsync(String group, String name, Logger2 callback) {
        // Type 10 makes QueryTask build a JSONObject from the item's JSON.
        runQuery(new QueryRequest(group, name, callback, 10));
    }

    /**
     * query item asynchronously as string
     *
     * @param group    group
     * @param name     name
     * @param callback callback
     */
    @Override
    public void getStringAsync(String group, String name, Logger2 callback) {
        // TYPE_STRING yields the cached string when present, otherwise the item's string.
        runQuery(new QueryRequest(group, name, callback, ConfigValue.TYPE_STRING));
    }

    // 执行group-name取特定值和注册监听
    void runQuery(QueryRequest request) {
        // Every request runs on the single query thread, so requests are handled in the order they
        // are posted.
        if (queryExecutor == null) {
            ensureQueryExecutor();
        }
        queryExecutor.execute(new QueryTask(request));
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    @Override
    public void setPriority(@Priority int priority) {
        // Unlike setPriority(Context,int), this only stores the value and leaves both caches
        // untouched.
        this.mode = priority;
    }

    @Override
    public int getPriority() {
        return mode;
    }

    @Override
    public String loadConfig(Context context) {
        return remoteFetcher.getSavedBucketIds(context);
    }

    @Override
    public void clearCache(Context mAppContext) {
        remoteFetcher.clearStoredData(mAppContext);
        itemStore.clearCache(mAppContext);
    }

    @Override
    public String getCacheKey(Context context) {
        return remoteFetcher.getFpData(context);
    }

    @Override
    public void sync(Context context) {
        // Refreshes only the A/B source; item groups are not reloaded.
        if (remoteFetcher != null) {
            remoteFetcher.refresh(context);
        }
    }

    private void checkInitialized() throws ServerException {
        // tracker is set only by init, so any fetch before init fails with code 1015.
        if (tracker == null) {
            throw new ServerException(1015, ApiException.MESSAGES.get(1015));
        }
    }

    /**
     * Each source calls markReady with its own flag, and nothing happens until both flags are
     * true. The abTestReady argument of the call that completes the pair then chooses between
     * onReady and onNotReady. Any later call repeats the notification and rereads the report mode.
     */
    abstract class ReadyNotifier {
        void markReady(boolean abTestReady, AtomicBoolean self) {
            if (self != null) {
                self.set(true);
            }
            if (abReady.get() && sysReady.get()) {
                initialized.set(true);
                // init report read mode
                readReportMode = getStringValue(SYS_GROUP, ITEM_READ_REPORT_NAME);
                if (abTestReady) {
                    syncedFlag = true;
                    onReady();
                } else {
                    syncedFlag = false;
                    onNotReady();
                }
            }
        }

        protected abstract void onReady();

        protected abstract void onNotReady();
    }


    /**
     * Helpers
     */

    @Nullable
    private String getCachedString(String group, String name) {
        // Any exception from the A/B payload lookup is printed and treated as no cached value.
        try {
            return remoteFetcher.getPayloadValue(group, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void cachePendingRequest(QueryRequest request) {
        // Requests without a callback are dropped rather than parked, since the map is keyed by
        // callback and ConcurrentHashMap rejects null keys.
        if (request.callback != null)
            pendingCallbacks.put(request.callback, request);
    }

    private Handler getHandler() {
        return mainHandler;
    }

    /**
     * A FeedbackTask is posted only for values served from the cached A/B payload. It is never
     * posted for the itemReadReport item itself, for values over 16 characters, or when the mode
     * is off. A still-null mode does post, and FeedbackTask resolves it.
     */
    private void reportItemRead(String groupName, String name, String value, boolean cached) {
        if (!cached) {
            return;
        }
        if (ITEM_READ_REPORT_NAME.equals(name)) {
            return;
        }
        if (value != null && value.length() > MAX_VALUE_LENGTH) {
            return;
        }
        if (MODE_OFF.equals(readReportMode)) {
            return;
        }
        postToUpdateExecutor(new FeedbackTask(groupName, name, value, cached));
    }

    class FeedbackTask implements Runnable {
        /**
         * Carries the cached flag from reportItemRead.
         */
        boolean needReport = false;
        String groupName;
        String itemName;
        String itemValue;

        public FeedbackTask(String groupName, String itemName, String itemValue, boolean needReport) {
            this.groupName = groupName;
            this.itemName = itemName;
            this.itemValue = itemValue;
            this.needReport = needReport;
        }

        @Override
        public void run() {
            // Loads the mode lazily if markReady has not set it yet; a missing sys item defaults
            // to onlyab.
            if (readReportMode == null) {
                readReportMode = getStringValue(SYS_GROUP, ITEM_READ_REPORT_NAME);
                if (readReportMode == null) {
                    readReportMode = MODE_ONLY_AB;
                }
            }
            // For cached values, the plan owning the payload must exist and have report set. A
            // lookup exception is printed and reporting continues.
            if (needReport && remoteFetcher != null) {
                try {
                    Plan plan = remoteFetcher.findPlanByPayload(groupName, itemName);
                    if (plan == null || !plan.report) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onlyab logs only cached reads, onlyfootball only non-cached ones, and all logs both.
            // Any other mode, including off, logs nothing.
            switch (readReportMode) {
                case MODE_ONLY_AB:
                    if (!needReport) {
                        return;
                    }
                    break;
                case MODE_ONLY_FOOTBALL:
                    if (needReport) {
                        return;
                    }
                    break;
                case MODE_ALL:
                    break;
                default:
                    return;
            }
            // Nothing is logged before init supplies the Signer.
            if (tracker != null) {
                Map<String, Object> itemMap = new HashMap<>(3);
                itemMap.put("groupName", groupName);
                itemMap.put("name", itemName);
                itemMap.put("value", itemValue);
                tracker.logEvent("configFeedback", "configFeedback", itemMap);
            }
        }
    }

    private class QueryTask implements Runnable {
        private QueryRequest request;

        public QueryTask(QueryRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            if (request == null) {
                return;
            }
            // The item store is looked up only when the cached string is null. A null item then
            // selects the cached branch of each case below.
            String configValue = getCachedString(request.group, request.name);
            Object result = null;
            Item item = null;
            if (configValue == null) {
                item = getItem(request.group, request.name);
            }
            try {
                switch (request.valueType) {
                    case ConfigValue.TYPE_BOOL:
                        result = item == null ? Boolean.valueOf(configValue) : item.getBool();
                        break;
                    case ConfigValue.TYPE_INT:
                        result = item == null ? Integer.valueOf(configValue) : item.getInt();
                        break;
                    case ConfigValue.TYPE_FLOAT:
                        result = item == null ? Float.valueOf(configValue) : item.getFloat();
                        break;
                    case ConfigValue.TYPE_STRING:
                        result = item == null ? configValue : item.getString();
                        break;
                    case ConfigValue.TYPE_MAP:
                        // Map and JSON results come only from the item store, so a cached value
                        // yields null for these types.
                        result = item == null ? null : item.getMap();
                        break;
                    case 10:
                        result = item == null ? null : new JSONObject(item.getJson());
                        break;
                    // An unknown type returns the Item itself, or null when the cached string was
                    // found.
                    case ConfigValue.UNKNOWN_TYPE:
                        result = item;
                        break;
                }
            } catch (Exception e) {
                // just ignore
            }
            // A result is posted to the main thread. A null result is posted too once the store
            // has groups or the request is a replay (done); otherwise the request is parked for
            // the notifier to replay.
            if (result != null || itemStore.hasGroups() || request.done.get()) {
                request.result = result;
                getHandler().post(new CallbackTask(request));
            } else {
                cachePendingRequest(request);
            }
        }
    }

    /**
     * done is set by the notifier before a replay. This forces delivery even of a null result, so
     * a replayed request is not parked again.
     */
    static class QueryRequest {
        public String group;
        public String name;
        int valueType;
        Logger2 callback;
        Object result;
        AtomicBoolean done;

        public QueryRequest(String group, String name, Logger2 callback, int valueType) {
            this.group = group;
            this.name = name;
            this.callback = callback;
            this.valueType = valueType;
            this.done = new AtomicBoolean(false);
        }
    }

    private class CallbackTask implements Runnable {
        private QueryRequest request;

        CallbackTask(QueryRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            if (request != null && request.callback != null) {
                ConfigCenter.getInstance().removePendingCallback(request.callback); //移出等待队列
                request.callback.onResult(request.group, request.name, request.result);
            }
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization ensures it is created once.
     */
    private static class InstanceHolder {
        public static ConfigCenter instance = new ConfigCenter();
    }
}
