package com.ximalaya.ting.android.xmlymmkv.broadcast.store;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Map ids observed in this process (saveKeys/deleteKeys/updateKeys) and, after a refresh, the ids observed in
 * any process (the records), read from the merged sets of the KeyCache.
 */
public class ObserverStore {
    public static final Set<String> saveKeys = new HashSet<>();
    public static final Set<String> deleteKeys = new HashSet<>();
    public static final Set<String> updateKeys = new HashSet<>();
    public static Set<String> saveRecords = new HashSet<>();
    public static Set<String> deleteRecords = new HashSet<>();
    public static Set<String> updateRecords = new HashSet<>();

    private ObserverStore() {
    }

    /** type: 0 = all, 1 = save, 2 = delete, 3 = update. */
    public static void refresh(Context context, int type) {
        KeyCache cache = KeyCache.getInstance(context);
        cache.reload();
        if (type == 0 || type == 1) {
            saveRecords = cache.getKeys("key_save");
        }
        if (type == 0 || type == 2) {
            deleteRecords = cache.getKeys("key_delete");
        }
        if (type == 0 || type == 3) {
            updateRecords = cache.getKeys("key_update");
        }
    }
}
