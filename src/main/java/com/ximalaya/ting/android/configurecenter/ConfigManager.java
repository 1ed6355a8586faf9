/*
 * Keeps the in-memory map of configuration groups for a set of group names, restores it from a
 * cache file and brings it up to date with a server by sending group versions and merging the
 * returned diff. load queues restoreCache on the update executor; restoreCache reads and parses
 * the cache, then checkGroupVersions builds a name/version list that requestNewConfig posts as a
 * signed request. On success mergeConfig merges the diff into a copy of the cached groups, swaps
 * it in, writes the cache file and may send one follow-up request for groups the merge flagged.
 * Readiness is reported through the listener together with the shared loading flag, and getItem
 * reads the map under the same lock used for the swaps.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.api.Signer;
import com.ximalaya.ting.android.configurecenter.api.Timestamped;
import com.ximalaya.ting.android.configurecenter.model.Config;
import com.ximalaya.ting.android.configurecenter.model.Diff;
import com.ximalaya.ting.android.configurecenter.model.ExceptionGroup;
import com.ximalaya.ting.android.configurecenter.model.Group;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.httpclient.Dispatchers;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.ResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对应一组 group 的管理。负责版本比较，并发起相应的拉取请求。
 */
public class ConfigManager implements Timestamped {

    // 超过最大新鲜时间重置refreshCount
    static final long REFRESH_INTERVAL = 1000 * 60 * 10;
    // 配置中心CachePath+Key
    private static final String GROUP_SETTINGS_KEY = "TINGMAIN_KEY_GROUP_SETTINGS_NEW";
    // 配置文件的最大允许长度
    private static final int MAX_CONFIG_LENGTH = 1024 * 1024 * 4;

    /**
     * Called with markReady(false, loading) when a request responds or fails, and with
     * markReady(true, loading) from notifyFinished once a result has been handled.
     */
    private ConfigCenter.ReadyNotifier listener;
    /**
     * Group name to Group. It is replaced by reference (under the instance lock in restoreCache
     * and mergeConfig), and readers such as checkGroupVersions and refresh copy the reference into
     * a local before using it.
     */
    private androidx.collection.ArrayMap<String, Group> groups;
    /**
     * Set in every callback of the diff request, success or error, and returned by getLastUpdated.
     */
    private long lastRequestTime;
    //当前刷新次数与刷新时间
    RefreshState refreshState = new RefreshState();

    /**
     * Shared with the caller: cleared before each diff request is sent and set again in
     * notifyFinished.
     */
    private AtomicBoolean loading;
    /**
     * Supplies body, query and header parameters, the signature and event logging; both request
     * methods return without sending anything, and without notifying the listener, while it is
     * null.
     */
    private Signer configProvider;


    ConfigManager(ConfigCenter.ReadyNotifier listener, AtomicBoolean loading) {
        this.listener = listener;
        this.loading = loading;
    }

    /**
     * Needs to be set before load or refresh, otherwise the version check ends silently in
     * requestNewConfig.
     */
    public void setConfigProvider(Signer configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * Returns at once; the cache read, parse and network request all run on the update executor.
     */
    public void load(Context ctx, String... groupNames) {
        ConfigCenter.getInstance().postToUpdateExecutor(new Runnable() {
            @Override
            public void run() {
                restoreCache(ctx, groupNames);
            }
        });
    }

    /**
     * groups is replaced only when the cache parses to a non-null map, so a corrupt cache leaves
     * the current map in place; the raw string is still passed on so mergeConfig can retry it.
     */
    private void restoreCache(Context ctx, String... groupNames) {
        String cached = readCachedConfig(ctx);

        androidx.collection.ArrayMap<String, Group> cachedGroups = null;

        if (!TextUtils.isEmpty(cached)) {
            try {
                cachedGroups = new Gson().fromJson(cached, new TypeToken<androidx.collection.ArrayMap<String, Group>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cachedGroups != null) {
            synchronized (this) {
                groups = cachedGroups;
            }
        }

        checkGroupVersions(ctx, cached, groupNames);

    }

    /**
     * Prefers the cache file; if there is none, the legacy key-value entry is copied into the file
     * and its key removed, so the move happens once. Anything longer than MAX_CONFIG_LENGTH
     * (4,194,304 chars) is deleted and treated as no cache.
     */
    @WorkerThread
    private String readCachedConfig(Context ctx) {
        String cached = ConfigStorage.readFile("configure.cfg");

        if (cached == null) {
            cached = ConfigStorage.getString(ctx, GROUP_SETTINGS_KEY);

            if (!TextUtils.isEmpty(cached)) {
                ConfigStorage.writeFile("configure.cfg", cached);
                ConfigStorage.removeKey(ctx, GROUP_SETTINGS_KEY);
            }
        }

        if (cached != null && cached.length() > MAX_CONFIG_LENGTH) {
            ConfigStorage.deleteFile("configure.cfg");
            cached = null;
        }
        return cached;
    }




    //检查本地tag的版本
    private void checkGroupVersions(final Context ctx, final String cachedConfig, String... groupNames) {

        // Example: groups holds A (version 5, three items) and B (version 2, no items) and
        // groupNames is [B, C]; the body becomes [{A,5},{B,0},{C,0}] and allGroupNames [A,B,C]. A
        // group with no items reports version 0 so the server sends it in full.
        final List<String> allGroupNames = new ArrayList<>();

        List<String> leftGroupNames = new ArrayList<>(Arrays.asList(groupNames));
        JsonArray groupJsonData = new JsonArray();

        androidx.collection.ArrayMap<String, Group> current = this.groups;

        if (current != null) {

            for (Map.Entry<String, Group> gp : current.entrySet()) {
                allGroupNames.add(gp.getKey());
                leftGroupNames.remove(gp.getKey());

                Group group = gp.getValue();
                // A null group is still added to allGroupNames but gets no entry in the body.
                if (group == null) {
                    continue;
                }

                JsonObject groupJson = new JsonObject();
                groupJson.addProperty("groupName", gp.getKey());

                if (group.items == null || group.items.size() == 0) {
                    groupJson.addProperty("version", 0);
                } else {
                    groupJson.addProperty("version", group.version);
                }

                groupJsonData.add(groupJson);
            }
        }

        for (String s : leftGroupNames) {

            JsonObject groupJson = new JsonObject();
            groupJson.addProperty("groupName", s);
            groupJson.addProperty("version", 0);

            groupJsonData.add(groupJson);
            allGroupNames.add(s);
        }

        requestNewConfig(ctx, groupJsonData.toString(), allGroupNames, cachedConfig);
    }


    /**
     * Fetches the full configuration with a GET to the sync URL and hands the text to applyConfig;
     * the response and error callbacks report not-ready while applyConfig reports ready through
     * notifyFinished.
     */
    private void requestConfigs(final Context ctx, List<String> names) {

        if (configProvider == null) {
            return;
        }
        final Map<String, String> postParams = buildSignedParams(names);
        if (postParams == null) {
            return;
        }

        HttpManager.getInstance().newRequest(UrlBuilder.getFootballSyncUrl())
                .params(postParams)
                .dispatcher(Dispatchers.background())
                .get(new ResponseHandler() {
                    @Override
                    protected void onSuccess(int i, Object o) {

                        if (!(o instanceof String)) {
                            return;
                        }

                        applyConfig(ctx, (String) o);
                    }

                    @Override
                    protected void onResponse(int i, Object o) {
                        if (listener != null) {
                            listener.markReady(false, loading);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        if (listener != null) {
                            listener.markReady(false, loading);
                        }
                    }
                });

    }

    /**
     * Counts follow-up requests within a ten-minute window (600,000 ms). First call: time set to
     * now, count 0 to 1; a call within the window adds one; a call after it restarts the window
     * with count 1.
     */
    private void updateRequestCount() {
        if (refreshState.lastRefreshTime > 0) {
            //超过最大值则重置次数
            if (System.currentTimeMillis() - refreshState.lastRefreshTime > REFRESH_INTERVAL) {
                refreshState.lastRefreshTime = System.currentTimeMillis();
                refreshState.refreshCount = 1;

            } else {
                refreshState.refreshCount++;
            }
        } else {
            refreshState.lastRefreshTime = System.currentTimeMillis();
            refreshState.refreshCount++;
        }
    }

    /**
     * groups is the JSON body from checkGroupVersions or the follow-up in mergeConfig; groupNames
     * goes into the query as a joined list, and cachedConfig is carried through to mergeConfig.
     */
    private void requestNewConfig(final Context ctx, final String groups, List<String> groupNames, final String cachedConfig) {

        if (configProvider == null) {
            return;
        }

        String names = ConfigUtil.joinGroupNames(groupNames);
        if (TextUtils.isEmpty(names)) {
            return;
        }

        final Map<String, String> data = configProvider.getBodyParams();
        data.put("groupNames", names);
        data.put("ts", System.currentTimeMillis() + "");

        Map<String, String> headers = configProvider.getQueryParams();
        // Here the signature is computed over the query parameters only, not over the groupNames
        // and ts put into data.
        String signature = configProvider.sign(headers);

        data.put("signature", signature);

        // Cleared before sending so the caller sees loading in progress until notifyFinished sets
        // it back.
        if (loading != null) {
            loading.set(false);
        }

        HttpManager.getInstance().newRequest(UrlBuilder.getFootballDiffUrl(data))
                .dispatcher(Dispatchers.background())
                .headers(configProvider.getHeaders())
                .params(data)
                .body(groups)
                .post(new ResponseHandler() {
                    @Override
                    protected void onSuccess(int i, Object o) {

                        lastRequestTime = System.currentTimeMillis();

                        if (!(o instanceof String)) {
                            return;
                        }

                        String config = (String) o;

                        // An oversized diff is dropped without notifyFinished, so only onResponse
                        // or onError reports to the listener for this request.
                        if (config.length() > MAX_CONFIG_LENGTH) {
                            return;
                        }

                        mergeConfig(ctx, config, cachedConfig);
                    }

                    @Override
                    protected void onResponse(int i, Object o) {

                        lastRequestTime = System.currentTimeMillis();

                        if (listener != null) {
                            listener.markReady(false, loading);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {

                        lastRequestTime = System.currentTimeMillis();

                        if (listener != null) {
                            listener.markReady(false, loading);
                        }
                    }
                });

    }

    /**
     * Returns null when the joined names are empty. The signed map is the query parameters plus
     * every body parameter including groupNames and ts; signature is added afterwards, so it is
     * not part of what was signed.
     */
    private Map<String, String> buildSignedParams(List<String> groups) {
        String names = ConfigUtil.joinGroupNames(groups);
        if (TextUtils.isEmpty(names)) {
            return null;
        }

        final Map<String, String> postParams = configProvider.getBodyParams();
        postParams.put("groupNames", names);
        postParams.put("ts", System.currentTimeMillis() + "");


        Map<String, String> signParams = configProvider.getQueryParams();
        signParams.putAll(postParams);
        String signature = configProvider.sign(signParams);

        postParams.put("signature", signature);
        return postParams;
    }

    /**
     * Every path ends in notifyFinished. The parsed groups replace the map and the raw JSON goes
     * to the key-value store under GROUP_SETTINGS_KEY, which readCachedConfig moves into the file
     * only when no file exists.
     */
    private void applyConfig(Context ctx, String config) {
        if (config == null) {
            //触发回调notify
            notifyFinished();
            return;
        }

        Config mapping = Config.createConfig(config, configProvider);
        if (mapping == null) {
            //触发回调notify
            notifyFinished();
            return;
        }

        groups = mapping.groups;
        ConfigStorage.putString(ctx, GROUP_SETTINGS_KEY, mapping.json);
        //触发回调notify
        notifyFinished();
    }

    /**
     * Chooses the base to merge into: the parsed cache string, else a deep copy of groups made by
     * a Gson round trip, else groups itself, else an empty map. With a copy, getItem keeps seeing
     * the old map until the merge succeeds.
     */
    private void mergeConfig(Context ctx, String config, String cachedConfig) {
        //面板和缓存做合并
        androidx.collection.ArrayMap<String, Group> needed = null;

        if (cachedConfig != null) {
            try {
                needed = new Gson().fromJson(cachedConfig, new TypeToken<androidx.collection.ArrayMap<String, Group>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needed == null && groups != null) {
            try {
                String ret = new Gson().toJson(groups);
                needed = new Gson().fromJson(ret, new TypeToken<androidx.collection.ArrayMap<String, Group>>() {
                }.getType());
            } catch (Exception e) {
            }
        }

        if (needed == null) {
            needed = groups;
            if (needed == null) {
                needed = new androidx.collection.ArrayMap<>();
            }
        }

        // An unparseable diff returns here without notifyFinished.
        Diff diffInfo = Config.parseBatchDiffData(config, configProvider);
        if (diffInfo == null) {
            return;
        }
        List<String> refreshGroups = new ArrayList<>();
        List<ExceptionGroup> nameGroups = new ArrayList<>();
        boolean mergeSuccess = false;
        try {
            // mergeCacheAndLocal fills refreshGroups and nameGroups with groups to fetch again; an
            // exception counts as a failed merge.
            mergeSuccess = Config.mergeCacheAndLocal(diffInfo, needed, refreshGroups, nameGroups, refreshState.refreshCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On success the merged map is swapped in and written to the file, and cachedConfig is
            // set to that JSON so a follow-up request merges against it. On failure the current
            // map is written only if no cache file exists yet.
            if (mergeSuccess) {
                synchronized (this) {
                    groups = needed;
                }
                cachedConfig = new Gson().toJson(groups);
                ConfigStorage.writeFile("configure.cfg", cachedConfig);
            } else {
                if (!ConfigStorage.fileExists("configure.cfg")) {
                    String cachedData = new Gson().toJson(groups);
                    ConfigStorage.writeFile("configure.cfg", cachedData);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A follow-up goes out only while refreshCount is below 1; updateRequestCount raises it to
        // at least 1, so this path cannot lead to a second follow-up from the same state.
        if ((refreshGroups.size() > 0 || nameGroups.size() > 0) && refreshState.refreshCount < 1) {
            updateRequestCount();
            JsonArray groupJsonData = new JsonArray();
            List<String> secGroupName = new ArrayList<>();
            if (refreshGroups.size() > 0) {//触发mtadata请求
                secGroupName.addAll(refreshGroups);
                for (String name : refreshGroups) {
                    JsonObject groupJson = new JsonObject();
                    groupJson.addProperty("groupName", name);
                    groupJson.addProperty("version", 0);
                    groupJsonData.add(groupJson);
                }
            }

            // A name present in both lists appears once in secGroupName but twice in the request
            // body.
            if (nameGroups.size() > 0) {//触发metadata请求
                for (ExceptionGroup group : nameGroups) {
                    if (!secGroupName.contains(group.groupName)) {
                        secGroupName.add(group.groupName);
                    }
                    JsonObject groupJson = new JsonObject();
                    groupJson.addProperty("groupName", group.groupName);
                    groupJson.addProperty("version", 0);
                    groupJsonData.add(groupJson);
                }
            }

            requestNewConfig(ctx, groupJsonData.toString(), secGroupName, cachedConfig);

            //exception记录附带group name
            if (nameGroups.size() > 0) {
                // One event is logged per exception group; the same map is reused, each entry
                // overwriting the previous values.
                Map<String, Object> param = new HashMap<>();
                for (ExceptionGroup group : nameGroups) {
                    param.put("groupName", group.groupName);
                    param.put("groupVersion", group.version);
                    param.put("itemSize", group.clientItemNum);
                    param.put("serverItemSize", group.serverItemNum);
                    param.put("itemValues", group.itemValues);
                    configProvider.logEvent("configure", "configData", param);
                }
            }
            refreshGroups.clear();
            nameGroups.clear();
        }

        //触发回调notify
        notifyFinished();
    }


    /**
     * Removes only the cache file; the in-memory groups and the legacy key-value entry stay as
     * they are.
     */
    void clearCache(Context ctx) {
        ConfigStorage.deleteFile("configure.cfg");
    }


    File getCacheFile() {
        String config = ConfigStorage.readFile("configure.cfg");
        if (config != null) {
            try {
                String out = ConfigStorage.obfuscate(config, "CONFIG_FILE_KEY");
                return ConfigStorage.writeFile("en_config.cfg", out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * loading is set before markReady so the listener sees the finished state when it is called.
     */
    private void notifyFinished() {
        if (loading != null) {
            loading.set(true);
        }
        if (listener != null) {
            listener.markReady(true, loading);
        }
    }

    /**
     * Synchronized on the same monitor as the group swaps. Both arguments are trimmed and the
     * first item whose name matches exactly is returned; null for a null argument, no groups, an
     * unknown group or a group without items.
     */
    @Nullable
    public synchronized Item getItem(String group, String key) {
        if (key == null || group == null) {
            return null;
        }

        if (groups == null) {
            return null;
        }

        String groupName = group.trim();
        String itemName = key.trim();

        Group config = groups.get(groupName);

        if (config == null || config.items == null) {
            return null;
        }

        for (Item item : config.items) {
            if (itemName.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * With no groups yet this takes the full asynchronous load path; otherwise the version check
     * runs on the calling thread with no cache string, so mergeConfig merges into a copy of the
     * current groups.
     */
    void refresh(Context context, String[] groups) {
        androidx.collection.ArrayMap<String, Group> current = this.groups;
        if (current == null || current.size() <= 0) {
            load(context, groups);
            return;
        }

        checkGroupVersions(context, null, groups);
    }

    //配置中心获取数据时间
    @Override
    public long getLastUpdated() {
        // 0 until the first diff request has responded or failed.
        return lastRequestTime;
    }

    boolean hasGroups() {
        // True once any map has been assigned, even an empty one.
        return groups != null;
    }

    //更新时间
    static class RefreshState {
        /**
         * Start of the current ten-minute window; 0 means no follow-up has been counted yet.
         */
        long lastRefreshTime = 0;
        /**
         * Follow-ups counted in the current window; passed to mergeCacheAndLocal and checked in
         * mergeConfig before another follow-up is sent.
         */
        int refreshCount = 0;
    }
}
