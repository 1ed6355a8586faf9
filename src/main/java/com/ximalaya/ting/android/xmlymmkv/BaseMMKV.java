/*
 * Wraps one MMKV instance. Each typed put first checks contains, then writes, then notifies, so
 * the listener can tell a new key from a replaced one. Queries go straight to MMKV. The import,
 * editor, clear and size helpers never reach the listener.
 */
package com.ximalaya.ting.android.xmlymmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.listener.ChangeListener;

import java.util.Map;
import java.util.Set;

/**
 * One named MMKV store (multi-process) that reports each write to its ChangeListener: a new key as a save,
 * an existing key as an update, a removed key as a delete. Doubles are kept as their long bits.
 */
public class BaseMMKV {

    private final MMKV mmkv;
    private final ChangeListener listener;

    public BaseMMKV(Context context, String name, ChangeListener listener) {
        this(context, name, null, listener);
    }

    public BaseMMKV(Context context, String name, String cryptKey, ChangeListener listener) {
        // MMKV needs a root directory before any instance can open. Once it is set, getRootDir is
        // non-null and later constructors skip this step.
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(context);
        }
        // Multi-process mode lets other processes open the same named file, so the name alone
        // identifies the shared store.
        this.mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        this.listener = listener;
    }

    private void changed(boolean existed, String key, Object value) {
        // With a null listener every notification becomes a no-op, so unobserved stores still
        // work.
        if (listener == null) {
            return;
        }
        if (existed) {
            listener.onUpdate(key, value);
        } else {
            listener.onSave(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        // contains must be read before the write; read afterwards, every put would look like an
        // update.
        boolean existed = mmkv.contains(key);
        mmkv.putBoolean(key, value);
        changed(existed, key, value);
    }

    public boolean queryBoolean(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        boolean existed = mmkv.contains(key);
        mmkv.putInt(key, value);
        changed(existed, key, value);
    }

    public int queryInt(String key, int defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        boolean existed = mmkv.contains(key);
        mmkv.putLong(key, value);
        changed(existed, key, value);
    }

    public long queryLong(String key, long defaultValue) {
        return mmkv.getLong(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        boolean existed = mmkv.contains(key);
        mmkv.putFloat(key, value);
        changed(existed, key, value);
    }

    public float queryFloat(String key, float defaultValue) {
        return mmkv.getFloat(key, defaultValue);
    }

    public void putDouble(String key, double value) {
        boolean existed = mmkv.contains(key);
        // MMKV stores the raw IEEE bits as a long, so -0.0 and NaN payloads survive exactly; for
        // example, 1.0 is stored as 0x3FF0000000000000. The listener still receives the double
        // itself.
        mmkv.putLong(key, Double.doubleToRawLongBits(value));
        changed(existed, key, value);
    }

    public double queryDouble(String key, double defaultValue) {
        // A missing key returns the default untouched. A present key is read as a long and
        // reinterpreted, so a key written by putLong(key, 1L) reads back as the smallest subnormal
        // double, 4.9E-324.
        if (!mmkv.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(mmkv.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public void putString(String key, String value) {
        boolean existed = mmkv.contains(key);
        mmkv.putString(key, value);
        changed(existed, key, value);
    }

    public String queryString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    public void remove(String key) {
        boolean existed = mmkv.contains(key);
        // The old value is taken as raw bytes before removal. onDelete therefore gets whatever
        // decodeBytes returns, not the typed value that was stored.
        Object old = existed ? mmkv.decodeBytes(key) : null;
        mmkv.remove(key);
        // Removing an absent key sends no event.
        if (listener != null && existed) {
            listener.onDelete(key, old);
        }
    }

    public boolean contains(String key) {
        return mmkv.contains(key);
    }

    /** Copies every entry of a SharedPreferences file in; returns how many were copied. */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        int count = 0;
        // Entries of any other type, including null values, are skipped and not counted. A file
        // holding {a=true, b="x"} therefore returns 2. Existing keys are overwritten, and no
        // listener event is sent.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof Boolean) {
                mmkv.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                mmkv.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                mmkv.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                mmkv.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                mmkv.putString(key, (String) value);
            } else if (value instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) value;
                // SharedPreferences string sets hold only strings, so this unchecked cast matches
                // what getAll returns.
                mmkv.putStringSet(key, set);
            } else {
                continue;
            }
            count++;
        }
        return count;
    }

    public SharedPreferences.Editor getEditor() {
        // Writes made through this editor bypass BaseMMKV, so the listener hears none of them.
        return mmkv.edit();
    }

    public void clearAll() {
        mmkv.clear();
    }

    public String[] allKeys() {
        String[] keys = mmkv.allKeys();
        // A null from MMKV becomes an empty array, so totalSize can loop without a check.
        return keys == null ? new String[0] : keys;
    }

    /** Size of the stored value. */
    public long getValueActualSize(String key) {
        return mmkv.getValueActualSize(key);
    }

    /** Size of the stored entry, key included. */
    public long getValueSize(String key) {
        long actual = getValueActualSize(key);
        // A missing key, whose size is 0, counts as 0 instead of its key length. Otherwise the
        // key's character count is added: an 8-byte value under "age" gives 11.
        return actual == 0 ? 0 : actual + key.length();
    }

    public long totalSize() {
        // Sums getValueSize over every key, so the total mixes value bytes with key characters.
        long total = 0;
        for (String key : allKeys()) {
            total += getValueSize(key);
        }
        return total;
    }
}
