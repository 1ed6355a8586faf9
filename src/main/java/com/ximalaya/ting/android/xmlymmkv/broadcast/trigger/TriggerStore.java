/*
 * Persists sets of trigger keys as JSON array strings in two BaseMMKV files, a global one and a
 * local one, and keeps the last refresh time in the global file. It is a lazily created singleton
 * tied to the first Context it receives. Writes serialize the set with Gson; reads parse with
 * JSONArray, using "[]" as the default so a missing key gives an empty set. TriggerKeys loads the
 * global sets, and BroadcastSender.sendGlobalRefresh clears the local file.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.trigger;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlymmkv.BaseMMKV;
import com.ximalaya.ting.android.xmlymmkv.listener.ChangeListener;

import java.util.HashSet;

import org.json.JSONArray;

public class TriggerStore {

    private static final String tag = "XmMMKV_TriggerMMKV";

    /**
     * Renaming either file points the store at a different file, so keys saved under the old name
     * would no longer be found.
     */
    private static final String globalFileName = "xmly_trigger_file_global";

    private static final String localFileName = "xmly_trigger_file_local";

    private static final String lastRefreshKey = "last_refresh_time";

    private BaseMMKV globalStore;

    private BaseMMKV localStore;

    private static volatile TriggerStore instance;

    /**
     * Uses double-checked locking; volatile makes the constructed instance visible to other
     * threads. After the first call, the context argument is ignored.
     */
    public static TriggerStore getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (TriggerStore.class) {
            if (instance == null) {
                instance = new TriggerStore(context);
            }
        }
        return instance;
    }

    private TriggerStore(Context context) {

        // Every callback has an empty body, so changes to either trigger file notify nobody.
        this.globalStore = new BaseMMKV(context, globalFileName, new ChangeListener() {
            @Override
            public void onSave(String key, Object value) {

            }

            @Override
            public void onDelete(String key, Object deletePoint) {

            }

            @Override
            public void onUpdate(String key, Object point) {

            }
        });

        this.localStore = new BaseMMKV(context, localFileName, new ChangeListener() {
            @Override
            public void onSave(String key, Object value) {

            }

            @Override
            public void onDelete(String key, Object deletePoint) {

            }

            @Override
            public void onUpdate(String key, Object point) {

            }
        });
    }

    public void saveGlobalKeys(String key, HashSet<String> list) {
        // Gson writes the set as a JSON array, for example {"a","b"} becomes ["a","b"] in
        // iteration order, and the new string replaces whatever was stored under the key.
        globalStore.putString(key, new Gson().toJson(list));
    }

    public void saveLocalKeys(String key, HashSet<String> list) {
        localStore.putString(key, new Gson().toJson(list));
    }

    public HashSet<String> loadGlobalKeys(String key) {
        HashSet<String> triggerKeys = new HashSet<>();
        // The "[]" default makes an absent key parse as an empty array, giving an empty set.
        String keyString = globalStore.queryString(key, "[]");
        try {
            JSONArray array = new JSONArray(keyString);
            for (int i = 0; i < array.length(); i++) {
                // Elements are added to a set, so duplicates in the stored array collapse, for
                // example ["a","a"] loads as {"a"}.
                triggerKeys.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e(tag, "Method: getTriggerKeys. Exception Message: " + e.getMessage());
        }

        return triggerKeys;
    }

    public HashSet<String> loadLocalKeys(String key) {
        HashSet<String> triggerKeys = new HashSet<>();
        String keyString = localStore.queryString(key, "[]");
        // Logs the raw stored string on every load.
        Log.i(tag, "key: " + key + " keyString: " + keyString);
        try {
            JSONArray array = new JSONArray(keyString);
            for (int i = 0; i < array.length(); i++) {
                triggerKeys.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e(tag, "Method: getTriggerLocalKeys. Exception Message: " + e.getMessage());
        }
        return triggerKeys;
    }

    public long getLastRefreshTime() {
        // Returns 0 until setLastRefreshTime has been called.
        return globalStore.queryLong(lastRefreshKey, 0L);
    }

    public void setLastRefreshTime(long timestamp) {
        globalStore.putLong(lastRefreshKey, timestamp);
    }

    /**
     * Removes the three keys that TriggerKeys.loadKeys reads and leaves the last refresh time in
     * place.
     */
    public void clearSavedKeys() {
        globalStore.remove("key_save");
        globalStore.remove("key_delete");
        globalStore.remove("key_update");
    }

    /**
     * Wipes every key in the local file, not only the trigger sets.
     */
    public void clearLocalKeys() {
        localStore.clearAll();
    }

    public String[] getLocalKeyNames() {
        return localStore.allKeys();
    }
}
