/*
 * A SharedPreferences-style typed facade over the BaseMMKV held in store. Primitive and string
 * values go straight to the store's put and query calls. Parcelables, maps and string lists are
 * first turned into JSON text with Gson or org.json, saved as strings, and parsed back on read.
 * Every accessor first checks that store is set; if it is not, it logs and returns a fallback (the
 * caller's default, a fixed value, an empty collection or null) instead of throwing. Parse
 * failures are logged and turned into the same kind of fallback.
 */
package com.ximalaya.ting.android.xmlymmkv.cache;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlymmkv.BaseMMKV;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装MMKV，并尝试提供与Preferences完全一致的使用方式。
 */
public abstract class BasePreferences {
    private final static String TAG = "";
    private final static String MESSAGE = "";

    /**
     * Subclasses assign the backing store. While it is null, every method below logs an error
     * (clear stays silent) and returns its fallback without touching storage.
     */
    protected BaseMMKV store;


    //布尔
    public void putBoolean(String key, boolean value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putBoolean(key, value);
    }

    /**
     * With no default given, a missing key reads as false, which is the same value returned when
     * there is no store.
     */
    public boolean getBoolean(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return false;
        }
        return store.queryBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryBoolean(key, defaultValue);
    }


    //整形
    public void putInt(String key, int value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putInt(key, value);
    }

    public int getInt(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return 0;
        }
        return store.queryInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryInt(key, defaultValue);
    }


    //长整型
    public void putLong(String key, long value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putLong(key, value);
    }

    /**
     * A missing key and a null store both give -1, so a stored -1 cannot be told apart from an
     * absent key; use contains when that matters.
     */
    public long getLong(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return -1;
        }
        return store.queryLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryLong(key, defaultValue);
    }


    //浮点
    public void putFloat(String key, float value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putFloat(key, value);
    }

    /**
     * -1 is the fallback both for a missing key and for no store, as with getLong.
     */
    public float getFloat(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return -1;
        }
        return store.queryFloat(key, -1);
    }

    public float getFloat(String key, float defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryFloat(key, defaultValue);
    }


    //双精度
    public void putDouble(String key, double value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putDouble(key, value);
    }

    /**
     * -1 is the fallback both for a missing key and for no store, as with getLong.
     */
    public double getDouble(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return -1;
        }
        return store.queryDouble(key, -1);
    }

    public double getDouble(String key, double defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryDouble(key, defaultValue);
    }


    //字符串
    public void putString(String key, String value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.putString(key, value);
    }

    /**
     * Falls back to an empty string both for a missing key and for no store.
     */
    public String getString(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return "";
        }
        return store.queryString(key, "");
    }

    public String getString(String key, String defaultValue) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defaultValue;
        }
        return store.queryString(key, defaultValue);
    }


    //Parcelable
    public void putParcelable(String key, Parcelable obj) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // Gson serialises the object's fields reflectively to JSON, so only field data is kept,
        // not anything written through the Parcel interface. The getParcelable overloads rebuild
        // the object with Gson as well.
        String json = new Gson().toJson(obj);
        store.putString(key, json);
    }

    //Parcelable
    public Parcelable getParcelable(String key, Class<? extends Parcelable> clazz) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return null;
        }
        // Gson cannot rebuild an object without a target class, so null is returned before reading
        // the store.
        if (clazz == null) {
            return null;
        }
        // Text that Gson fails to parse into clazz throws; the exception is logged and null is
        // returned.
        String json = store.queryString(key, "");
        if (json != null) {
            try {
                return new Gson().fromJson(json, clazz);
            } catch (Exception e) {
                LogUtil.e(TAG, "" + e.getMessage());
                return null;
            }
        }

        return null;
    }

    //Parcelable
    public Parcelable getParcelable(String key, Class<? extends Parcelable> clazz, Parcelable defParcelable) {
        // Decodes the same way as the two-argument overload, but the no-store, no-class and
        // parse-error paths return defParcelable instead of null.
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return defParcelable;
        }
        if (clazz == null) {
            return defParcelable;
        }
        String json = store.queryString(key, "");
        if (json != null) {
            try {
                return new Gson().fromJson(json, clazz);
            } catch (Exception e) {
                LogUtil.e(TAG, "" + e.getMessage());
                return defParcelable;
            }
        }

        return defParcelable;
    }

    //Map
    public void putMap(String key, Map<String, String> map) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // org.json copies the entries into a JSON object, and its text form is what gets stored;
        // for example, a map with key a and value "1" becomes {"a":"1"}.
        JSONObject object = new JSONObject(map);
        store.putString(key, object.toString());
    }

    //Map
    public Map getMap(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return new HashMap();
        }
        Map map = new HashMap();
        String json = store.queryString(key, "");
        if (json == null) {
            return map;
        }
        // Each value is read back with optString, so non-string JSON values return as text. If the
        // stored text is not a JSON object, construction throws, the exception is logged, and an
        // empty map is returned.
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String keyt = iterator.next();
                String value = object.optString(keyt);
                map.put(keyt, value);
            }
            return map;
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
        }

        return map;
    }

    //ConcurrentMap
    public void putConcurrentHashMap(String key, ConcurrentHashMap concurrentHashMap) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // The raw map may hold values of any type. They are written as JSON and read back as
        // strings by getConcurrentHashMap, so an Integer 5 returns as "5".
        JSONObject object = new JSONObject(concurrentHashMap);
        store.putString(key, object.toString());
    }

    //ConcurrentMap
    public ConcurrentHashMap getConcurrentHashMap(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return new ConcurrentHashMap();
        }
        ConcurrentHashMap map = new ConcurrentHashMap();
        String json = store.queryString(key, "");
        if (json == null) {
            return map;
        }
        try {
            // Parses the same way as getMap but fills a ConcurrentHashMap. Missing or malformed
            // JSON is logged and leaves the map empty.
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String keyt = iterator.next();
                String value = object.optString(keyt);
                map.put(keyt, value);
            }
            return map;
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
        }

        return map;
    }

    //ArrayList
    public void putArrayList(String key, ArrayList<String> value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // Gson writes a JSON array of strings, and getArrayList parses it back with org.json
        // rather than Gson.
        store.putString(key, new Gson().toJson(value));
    }

    //ArrayList
    public ArrayList<String> getArrayList(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return new ArrayList<String>();
        }
        ArrayList<String> result = new ArrayList<>();
        String json = store.queryString(key, "");
        if (json == null) {
            return result;
        }
        try {
            // Elements are read by index, which keeps the stored order. Text that is not a JSON
            // array is logged and gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String str = array.getString(i);
                result.add(str);
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
        }

        return result;
    }

    //CopyOnWriteArrayList
    public void putCopyOnWriteArrayList(String key, CopyOnWriteArrayList<String> value) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // This uses org.json rather than Gson, but the result is the same JSON array text that
        // putArrayList writes, so either list getter can read what either writer stores.
        JSONArray jsonArray = new JSONArray(value);
        store.putString(key, jsonArray.toString());
    }

    //CopyOnWriteArrayList
    public CopyOnWriteArrayList<String> getCopyOnWriteArrayList(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return new CopyOnWriteArrayList<>();
        }
        CopyOnWriteArrayList<String> result = new CopyOnWriteArrayList<>();
        String json = store.queryString(key, "");
        if (json == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String str = array.getString(i);
                result.add(str);
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
        }

        return result;
    }

    //ArrayList
    public void addStringToList(String key, String msg) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        // Reads the list, appends, then writes it back. A value already present is skipped with no
        // write: stored ["a"] plus "a" stays unchanged, while plus "b" writes ["a","b"]. A key
        // holding text that is not an array is read as an empty list, so it is overwritten with
        // just msg.
        ArrayList<String> arrayList = getArrayList(key);
        if (arrayList == null) {
            return;
        }
        if (arrayList.contains(msg)) {
            return;
        }
        arrayList.add(msg);
        putArrayList(key, arrayList);
    }


    //仓库
    public void remove(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return;
        }
        store.remove(key);
    }

    public boolean contains(String key) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return false;
        }
        return store.contains(key);
    }

    /**
     * Copies entries from an XML SharedPreferences file into the store and returns what the
     * store's import reports, or 0 when there is no store.
     */
    public int migrate(SharedPreferences xmlStore) {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return 0;
        }
        return store.importFromSharedPreferences(xmlStore);
    }

    /**
     * Returns null when there is no store, so callers must check before chaining put or apply
     * calls.
     */
    public SharedPreferences.Editor edit() {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return null;
        }
        return store.getEditor();
    }

    /**
     * A missing store is ignored without logging, unlike in every other method here.
     */
    public void clear() {
        if (store == null) {
            return;
        }
        store.clearAll();
    }

    /**
     * Returns null, not an empty array, when there is no store.
     */
    public String[] getAllKeys() {
        if (store == null) {
            LogUtil.e(TAG, MESSAGE);
            return null;
        }
        return store.allKeys();
    }

    /**
     * Returns the store's actual-size figure for the key, or 0 with no store. This method logs
     * through LogUtil.log rather than at error level.
     */
    public long getEntrySize(String key) {
        if (store == null) {
            LogUtil.log(TAG, MESSAGE);
            return 0;
        }
        return store.getValueActualSize(key);
    }

    public long getEntryTime(String key) {
        if (store == null) {
            LogUtil.log(TAG, MESSAGE);
            return 0;
        }
        return store.getValueSize(key);
    }

    /**
     * Returns the whole store's size as the store reports it, or 0 with no store.
     */
    public long getTotalSize() {
        if (store == null) {
            LogUtil.log(TAG, MESSAGE);
            return 0;
        }
        return store.totalSize();
    }


}
