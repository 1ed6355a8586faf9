package com.ximalaya.ting.android.configurecenter.api;

import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * get* variants take a default value. require* variants take none and declare ConfigException.
 * Every reader also exposes getLastUpdated through Timestamped.
 */
public interface ConfigReader extends Timestamped {
    boolean getBool(String room_key, String group_key, boolean defaultValue);

    int getInt(String room_key, String group_key, int defaultValue);

    float getFloat(String room_key, String group_key, float defaultValue);

    Enum getEnum(String room_key, String group_key);

    String getString(String room_key, String group_key, String defaultValue);

    String getStringOr(String room_key, String group_key, String defaultValue);

    List getList(String room_key, String group_key);

    Map getMap(String room_key, String group_key);

    JSONObject getJsonObject(String room_key, String group_key);

    boolean requireBool(String room_key, String group_key) throws ConfigException;

    int requireInt(String room_key, String group_key) throws ConfigException;

    float requireFloat(String room_key, String group_key) throws ConfigException;

    String requireString(String room_key, String group_key) throws ConfigException;

    /**
     * Asynchronous getJsonObject and getString: the logger gets the value on the main thread.
     */
    void getJsonObjectAsync(String room_key, String group_key, ConfigManager.Logger2 logger);

    void getStringAsync(String room_key, String group_key, ConfigManager.Logger2 logger);

    Item getItem(String room_key, String group_key);
}
