/*
 * Defines a typed view of one stored value with numeric type codes, TYPE_BOOL through TYPE_ENUM
 * plus UNKNOWN_TYPE, which Item compares with its metaType and metaSubType. Each getter that takes
 * a default is paired with a strict getter, and update copies in another Item's content.
 */
package com.ximalaya.ting.android.configurecenter.api;

import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

public interface ConfigValue {
    int UNKNOWN_TYPE = 888;
    int TYPE_BOOL = 1;
    int TYPE_INT = 2;
    int TYPE_FLOAT = 3;
    int TYPE_STRING = 4;
    int TYPE_JSON = 5;
    int TYPE_LIST = 6;
    int TYPE_MAP = 7;
    int TYPE_ENUM = 10;

    boolean getBool(boolean defaultValue) throws Exception;

    int getInt(int defaultValue) throws Exception;

    float getFloat(float defaultValue) throws Exception;

    String getString(String defaultValue) throws Exception;

    List getList() throws Exception;

    Map getMap() throws Exception;

    String getJson() throws Exception;

    boolean getBool() throws Exception;

    int getInt() throws Exception;

    float getFloat() throws Exception;

    String getString() throws Exception;

    void update(Item item) throws Exception;

    Enum getEnum() throws Exception;
}
