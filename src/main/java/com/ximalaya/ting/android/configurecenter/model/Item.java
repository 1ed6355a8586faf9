/*
 * A single configuration entry that holds its value as text, typed by metaType and, for lists and
 * maps, by metaSubType. The strict getters throw TypeMismatchException when metaType is a
 * different type and parse the text on each call. The getters that take a default wrap them and
 * return the default on any exception, which covers both a type mismatch and unparseable text.
 * getList and getMap use Gson to build collections whose element type is chosen by metaSubType.
 */
package com.ximalaya.ting.android.configurecenter.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.api.ConfigValue;
import com.ximalaya.ting.android.configurecenter.exception.TypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements ConfigValue {
    public String name;
    public String value;
    public int metaType;
    public int metaSubType;

    @Override
    public void update(Item item) throws Exception {
        value = item.value;
        metaType = item.metaType;
        metaSubType = item.metaSubType;
    }

    @Override
    public boolean getBool(boolean defaultValue) throws Exception {
        // Any exception yields the default, so an item of type TYPE_INT asked for a bool gives
        // defaultValue rather than an error.
        boolean result = defaultValue;
        try {
            result = getBool();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public int getInt(int defaultValue) throws Exception {
        int result = defaultValue;
        try {
            result = getInt();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public float getFloat(float defaultValue) throws Exception {
        float result = defaultValue;
        try {
            result = getFloat();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public String getString(String defaultValue) throws Exception {
        // getString rarely throws, so the default is used only for a non-string item whose value
        // is empty.
        String result = defaultValue;
        try {
            result = getString();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public List getList() throws Exception {
        // A type mismatch gives null rather than an exception, and so does a parse failure inside
        // getListOrMap.
        if (metaType != TYPE_LIST) {
            return null;
        }

        return (List) getListOrMap(TYPE_LIST);
    }

    @Override
    public Map getMap() throws Exception {
        if (metaType != TYPE_MAP) {
            return null;
        }

        return (Map) getListOrMap(TYPE_MAP);
    }

    @Override
    public String getJson() throws Exception {
        // The raw text is returned whatever the metaType is.
        return value;
    }

    @Override
    public boolean getBool() throws Exception {
        if (metaType != ConfigValue.TYPE_BOOL) {
            throw new TypeMismatchException();
        }
        // Boolean.valueOf never throws: only "true", in any case, gives true, and any other text,
        // such as "1", gives false.
        return Boolean.valueOf(value);
    }


    @Override
    public int getInt() throws Exception {
        if (metaType != ConfigValue.TYPE_INT) {
            throw new TypeMismatchException();
        }
        // Integer.valueOf throws NumberFormatException for text such as "1.5" or a null value; the
        // defaulted getInt turns that into the default.
        return Integer.valueOf(value);
    }

    @Override
    public float getFloat() throws Exception {
        if (metaType != ConfigValue.TYPE_FLOAT) {
            throw new TypeMismatchException();
        }
        return Float.valueOf(value);
    }

    @Override
    public String getString() throws Exception {
        // This throws only when the type is not a string and the value is also empty. A non-string
        // item with text is returned as is, so an int item holding "5" gives "5", and a string
        // item with an empty value gives that empty value.
        if (metaType != TYPE_STRING && TextUtils.isEmpty(value)) {
            throw new TypeMismatchException();
        }
        return value;
    }

    @Override
    public Enum getEnum() throws Exception {
        // Always null, whatever the item holds.
        return null;
    }

    public String getValue() {
        return value;
    }

    private Object getListOrMap(int type) {
        Object object = null;
        Gson gson = new Gson();
        try {
            // The element type is chosen by metaSubType: for example, subtype TYPE_INT with list
            // type gives an ArrayList of Integer. Subtypes other than bool, int, float and string
            // leave the result null.
            switch (metaSubType) {
                case TYPE_BOOL:
                    if (type == ConfigValue.TYPE_LIST) {
                        object = gson.fromJson(value, new TypeToken<ArrayList<Boolean>>() {
                        }.getType());
                    } else if (type == ConfigValue.TYPE_MAP) {
                        object = gson.fromJson(value, new TypeToken<HashMap<String, Boolean>>() {
                        }.getType());
                    }
                    break;
                case TYPE_INT:
                    if (type == ConfigValue.TYPE_LIST) {
                        object = gson.fromJson(value, new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                    } else if (type == ConfigValue.TYPE_MAP) {
                        object = gson.fromJson(value, new TypeToken<HashMap<String, Integer>>() {
                        }.getType());
                    }
                    break;
                case TYPE_FLOAT:
                    if (type == ConfigValue.TYPE_LIST) {
                        object = gson.fromJson(value, new TypeToken<ArrayList<Float>>() {
                        }.getType());
                    } else if (type == ConfigValue.TYPE_MAP) {
                        object = gson.fromJson(value, new TypeToken<HashMap<String, Float>>() {
                        }.getType());
                    }
                    break;
                case TYPE_STRING:
                    if (type == ConfigValue.TYPE_LIST) {
                        object = gson.fromJson(value, new TypeToken<ArrayList<String>>() {
                        }.getType());
                    } else if (type == ConfigValue.TYPE_MAP) {
                        object = gson.fromJson(value, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    }
                    break;
            }
        } catch (Exception e) {
            // Unparseable text is printed and null is returned, so callers get null for both a
            // wrong type and bad content.
            e.printStackTrace();
        }
        return object;
    }
}
