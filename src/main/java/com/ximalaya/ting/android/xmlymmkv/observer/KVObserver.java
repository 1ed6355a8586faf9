package com.ximalaya.ting.android.xmlymmkv.observer;

/**
 * Told when a key of the map it observes changes.
 */
public interface KVObserver {
    void onChanged(String mapId, String key, Object value);
}
