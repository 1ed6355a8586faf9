package com.ximalaya.ting.android.xmlymmkv.broadcast.store;

import android.content.Context;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlymmkv.BaseMMKV;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared store of observed-key sets: each process writes its own sets (named with its pid), and the merged
 * sets are written back under the plain names ("key_save", "key_delete", "key_update").
 */
public class KeyCache {
    private static final String FILE_NAME = "xmly_observer_key_cache";
    private static volatile KeyCache instance;
    private BaseMMKV store;
    private final Context context;

    public static KeyCache getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyCache.class) {
                if (instance == null) {
                    instance = new KeyCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    private KeyCache(Context context) {
        this.context = context;
        reload();
    }

    /** Opens the shared file again, so writes of other processes are seen. */
    public synchronized void reload() {
        store = new BaseMMKV(context, FILE_NAME, null);
    }

    public String[] getCacheKeys() {
        return store.allKeys();
    }

    public HashSet<String> getKeys(String name) {
        HashSet<String> keys = new HashSet<>();
        try {
            JSONArray array = new JSONArray(store.queryString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return keys;
    }

    public void putKeys(String name, Set<String> keys) {
        store.putString(name, new Gson().toJson(keys));
    }

    public void putMergedKeys(String name, HashSet<String> keys) {
        putKeys(name, keys);
    }
}
