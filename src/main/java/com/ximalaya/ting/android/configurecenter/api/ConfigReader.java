/*
 * Declares typed reads of one configuration value, addressed by a group and a name. The get
 * methods take a fallback, while the require methods report a missing or unusable value with
 * ConfigException. The two Async methods deliver their result through a ConfigManager.Logger2
 * callback. getItem returns the stored Item itself, and the time of the last update comes from
 * Timestamped.
 */
package com.ximalaya.ting.android.configurecenter.api;

import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ConfigReader extends Timestamped {
    boolean getBool(String group, String name, boolean defaultValue);

    int getInt(String group, String name, int defaultValue);

    float getFloat(String group, String name, float defaultValue);

    Enum getEnum(String group, String name);

    String getString(String group, String name, String defaultValue);

    String getStringOr(String group, String name, String defaultValue);

    List getList(String group, String name);

    Map getMap(String group, String name);

    JSONObject getJsonObject(String group, String name);

    boolean requireBool(String group, String name) throws ConfigException;

    int requireInt(String group, String name) throws ConfigException;

    float requireFloat(String group, String name) throws ConfigException;

    String requireString(String group, String name) throws ConfigException;

    /**
     * Asynchronous getJsonObject and getString: the callback gets the value on the main thread.
     */
    void getJsonObjectAsync(String group, String name, ConfigManager.Logger2 callback);

    void getStringAsync(String group, String name, ConfigManager.Logger2 callback);

    Item getItem(String group, String name);
}
