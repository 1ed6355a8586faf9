/*
 * Singleton wrapper over one MMKV store named xm_growth_mmkv, giving boolean and int reads, writes
 * and removal. The store manager is initialized with GrowthManager.INSTANCE's context when
 * getInstance is first called, so that context is read at that moment.
 */
package com.ximalaya.ting.android.xmgrowth;

import com.ximalaya.ting.android.xmlymmkv.cache.MmkvUtil;

public class GrowthPreferences {

    private static final String MMKV_NAME = "xm_growth_mmkv";
    /**
     * Package-visible key name for the activated version code entry.
     */
    static final String ACTIVATED_VERSION_CODE_KEY = "activated_version_code";
    private final MmkvUtil store;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final GrowthPreferences INSTANCE = new GrowthPreferences();
    }

    public static GrowthPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GrowthPreferences() {
        MmkvUtil.initManager(GrowthManager.INSTANCE.getContext());
        store = MmkvUtil.getInstance(MMKV_NAME);
    }

    public void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        store.putInt(key, value);
    }

    public void remove(String key){
        store.remove(key);
    }

}
