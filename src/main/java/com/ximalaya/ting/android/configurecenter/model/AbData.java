/*
 * Reads a signed response that holds a list of Plan objects, a return code and a maxId. Both parse
 * methods map the text onto AbData with Gson and give up on a null text, unreadable text or a
 * nonzero ret. They then sign the raw plans array through the Signer and return the plans only
 * when the result equals the response's signature. parseAbData also stores maxId in Plan.MAX_ID;
 * parseAbSyncData does not.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.configurecenter.api.Signer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbData {
    public int ret;
    public String msg;
    public long maxId;
    public String signature;
    public List<Plan> plans;

    /**
     * Reads the answer; text that is not an AbData gives null.
     */
    @Nullable
    private static AbData fromJson(String json) {
        try {
            return new Gson().fromJson(json, AbData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static List<Plan> parseAbData(String json, Signer signer) {
        if (json == null) {
            return null;
        }
        AbData abData = fromJson(json);
        if (abData == null) {
            return null;
        }
        if (abData.ret != 0) {
            return null;
        }
        if (abData.plans == null) {
            return null;
        }
        try {
            JsonParser jsonParser = new JsonParser();
            // The signature is checked against the plans array as Gson re-serializes it, under the
            // single key plans, and not against the parsed Plan objects. Any failure here returns
            // null, including a missing signature field, which throws inside the try.
            JsonArray jsonArray = jsonParser.parse(json).getAsJsonObject().get("plans").getAsJsonArray();
            Map<String, String> params = new HashMap<>();
            String plansString = jsonArray.toString();
            params.put("plans", plansString);
            String sign = signer.sign(params);
            boolean validSign = abData.signature.equals(sign);
            if (!validSign) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This is set only after the signature check has passed, so a rejected response leaves the
        // earlier Plan.MAX_ID in place.
        Plan.MAX_ID = abData.maxId;
        return abData.plans;
    }


    public static List<Plan> parseAbSyncData(String json, Signer signer) {
        if (json == null) {
            return null;
        }
        AbData abData = fromJson(json);
        if (abData == null) {
            return null;
        }
        if (abData.ret != 0) {
            return null;
        }
        // Unlike parseAbData, a response with no plans counts as an empty result rather than a
        // failure, and it is returned before any signature check.
        if (abData.plans == null) {
            return new ArrayList<>();
        }
        try {
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(json).getAsJsonObject().get("plans").getAsJsonArray();
            Map<String, String> params = new HashMap<>();
            String plansString = jsonArray.toString();
            params.put("plans", plansString);
            String sign = signer.sign(params);
            boolean validSign = abData.signature.equals(sign);
            if (!validSign) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return abData.plans;
    }
}
