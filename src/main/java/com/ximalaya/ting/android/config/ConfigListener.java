package com.ximalaya.ting.android.config;

import com.google.gson.JsonElement;

/**
 * Told when the value of a config key it was added for changes.
 */
public interface ConfigListener {

    void onConfigChanged(String key, JsonElement oldValue, JsonElement newValue);
}
