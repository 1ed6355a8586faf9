package com.ximalaya.ting.android.hybridview.cache.parser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

public class ComponentListParser {

    /** A stored component row: its object json and the content of its config.json. */
    public static Component parseComponent(JSONObject json, String configJson) {
        try {
            JsonObject object = JsonParser.parseString(json.toString()).getAsJsonObject();
            return new Component(object, configJson);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
