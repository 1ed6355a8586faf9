package com.ximalaya.ting.android.config;

/**
 * Config values by key, and listeners told when a key's value changes.
 */
public interface ConfigStore {

    boolean getBoolean(String key, boolean defaultValue);

    void addListener(String key, ConfigListener listener);
}
