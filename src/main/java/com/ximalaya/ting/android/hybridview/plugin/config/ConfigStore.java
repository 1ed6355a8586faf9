/*
 * Process-wide singleton holding, per HybridContext, the native APIs a page has been granted and a
 * log of grant operations. saveConfig stores an (appKey, comma-joined API list) pair under a
 * config key, the string derived from the page URL. isAllowed, containsApi, getAppKey and
 * isConfigured read those pairs back. resetConfig empties a context's grants but keeps its entry,
 * while clearConfig drops the context entirely. Saves and resets also append a timestamped record,
 * which getOptRecord returns.
 */
package com.ximalaya.ting.android.hybridview.plugin.config;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.hybridview.HybridContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigStore {

    /**
     * Labels for optRecords entries, each stored as the label, " at ", then the current time in
     * milliseconds.
     */
    public static final String SUCCESS_RECORD= "CONFIG_SUCCESS";
    public static final String AGAIN_RECORD = "CONFIG_AGAIN";
    public static final String RESET_RECORD = "CONFIG_RESET";

    /**
     * Per-context log of grant operations, kept until clearConfig.
     */
    private Map<HybridContext, List<String>> optRecords = new HashMap<>();
    /**
     * Per-context map from config key to a pair of appKey (first) and comma-joined API list
     * (second); lookups depend on HybridContext equality.
     */
    private androidx.collection.ArrayMap<HybridContext, Map<String, Pair<String, String>>> configs = new androidx.collection.ArrayMap<>();

    public static ConfigStore getInstance() {
        return ConfigStoreHolder.INSTANCE;
    }

    /**
     * The holder creates INSTANCE lazily on the first getInstance, and class initialization
     * guarantees a single instance.
     */
    private static class ConfigStoreHolder {
        private static ConfigStore INSTANCE = new ConfigStore();
    }

    private ConfigStore() {
    }

    public void saveConfig(HybridContext context, String url, String appKey, String apiList) {
        // A null context or empty key is ignored, and no record is appended.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Map<String, Pair<String, String>> contextConfig = configs.get(context);
        if (contextConfig == null) {
            contextConfig = new HashMap<>();
        }
        // A repeat save for the same key replaces its earlier pair; the put back into configs is
        // what stores a newly created map.
        contextConfig.put(url, Pair.create(appKey, apiList));
        configs.put(context, contextConfig);

        addRecord(context, SUCCESS_RECORD);
    }

    private void addRecord(HybridContext context, String record) {
        List<String> records = optRecords.get(context);
        if (records == null) {
            records = new ArrayList<>();
            optRecords.put(context, records);
        }

        records.add(record + " at " + System.currentTimeMillis());
    }

    public void resetConfig(HybridContext context, boolean again) {
        // Clears the grants but keeps the map in place; a record is appended even for a context
        // that was never configured.
        if (configs.containsKey(context)) {
            Map<String, Pair<String, String>> map = configs.get(context);
            if (map != null) {
                map.clear();
            }
        }

        addRecord(context, again ? AGAIN_RECORD : RESET_RECORD);
    }

    public void clearConfig(HybridContext context) {
        if (configs.containsKey(context)) {
            Map<String, Pair<String, String>> map = configs.remove(context);
            if (map != null) {
                map.clear();
            }
        }

        optRecords.remove(context);
    }

    /**
     * Allows a call when module is "common", or when the pair under config lists
     * module.methodName. Example: stored list "media.play, media.pause" allows module "media",
     * method "pause" because entries are trimmed, but "Media.pause" is refused, as matching is
     * case-sensitive.
     */
    public boolean isAllowed(HybridContext context, String config, String module, String methodName) {
        if ("common".equals(module)) {
            return true;
        }
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        Map<String, Pair<String, String>> map = configs.get(context);
        if (map == null) {
            return false;
        }
        Pair<String, String> pair = map.get(config);
        if (pair != null && pair.second != null) {
            return listsApi(pair.second, module + "." + methodName);
        }
        return false;
    }

    /**
     * Like isAllowed without the key or the "common" shortcut: true when any config stored for the
     * context lists the API.
     */
    public boolean containsApi(HybridContext context, String module, String methodName) {
        Map<String, Pair<String, String>> map = configs.get(context);
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<String, Pair<String, String>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Pair<String, String>> entry = iterator.next();
                Pair<String, String> pair = entry.getValue();
                if (pair != null && pair.second != null) {
                    if (listsApi(pair.second, module + "." + methodName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits on commas and trims each entry before an exact comparison.
     */
    private static boolean listsApi(String apiList, String api) {
        for (String item : apiList.split(",")) {
            if (item.trim().equals(api)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" rather than null when the key, the context's map or the appKey is missing.
     */
    public String getAppKey(HybridContext context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Map<String, Pair<String, String>> map = configs.get(context);
        if (map == null) {
            return "";
        }
        Pair<String, String> pair = map.get(url);
        if (pair != null && pair.first != null) {
            return pair.first;
        }
        return "";
    }

    public boolean isConfigured(HybridContext context, String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        Map<String, Pair<String, String>> map = configs.get(context);
        return map != null && map.get(config) != null;
    }

    /**
     * True for any context saved and not yet cleared, even after resetConfig has emptied its map.
     */
    public boolean hasConfig(HybridContext context) {
        return configs.get(context) != null;
    }

    /**
     * Concatenates the keys with no separator, in HashMap iteration order, or gives "noUrl" when
     * there are none.
     */
    public String getUrls(HybridContext context) {
        Map<String, Pair<String, String>> map = configs.get(context);
        StringBuilder sb = new StringBuilder();
        if (map != null && map.keySet() != null && map.keySet().size() > 0) {
            for (String key : map.keySet()) {
                sb.append(key);
            }
        } else {
            sb.append("noUrl");
        }
        return sb.toString();
    }

    /**
     * Comma-joins the log entries oldest first, or gives "noOptRecord" when there are none.
     */
    public String getOptRecord(HybridContext context) {
        List<String> optRecord = optRecords.get(context);
        if (optRecord != null && optRecord.size() > 0) {
            return TextUtils.join(",", optRecord);
        }
        return "noOptRecord";
    }
}
