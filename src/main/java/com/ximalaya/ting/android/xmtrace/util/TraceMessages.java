/*
 * Builds one-line text records of the form time=<ms>&&type=<type>&&subType=<sub>&&logStr=<payload>
 * for page events, config updates, user data and uploads. The page-event and config-update
 * builders put a JSON object in the payload. The user-data and upload builders append the caller's
 * text and a newline.
 */
package com.ximalaya.ting.android.xmtrace.util;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceMessages {

    public static String pageEventMessage(String pageName, String step, boolean exposure) {
        StringBuilder stringBuilder = new StringBuilder()
                .append("time=")
                .append(System.currentTimeMillis())
                .append("&&type=pageEvent&&subType=")
                .append(exposure ? "show" : "exit")
                .append("&&logStr=");
        // org.json's put with a null value removes the key, so a null pageName or step is simply
        // absent from the payload.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageName", pageName);
            jsonObject.put("step", step);
        } catch (JSONException e) {
            ViewTraceUtils.logError(e);
        }
        stringBuilder.append(jsonObject.toString());
        return stringBuilder.toString();
    }

    /**
     * Writes the old and new snapshots side by side under localConfig and config, each with
     * version, enable, pushSize and sampling.
     */
    public static String configUpdateMessage(ConfigSnapshot localConfig, ConfigSnapshot config) {
        StringBuilder stringBuilder = new StringBuilder()
                .append("time=")
                .append(System.currentTimeMillis())
                .append("&&type=vt")
                .append("&&subType=config_update")
                .append("&&logStr=");
        JSONObject jsonObject = new JSONObject();
        try {
            // ts comes from its own clock read, so it can differ slightly from the header time.
            jsonObject.put("ts", System.currentTimeMillis());
            JSONObject l = new JSONObject();
            l.put("v", localConfig.version);
            l.put("enable", localConfig.enable);
            l.put("pushSize", localConfig.pushSize);
            l.put("sampling", localConfig.sampling);
            JSONObject n = new JSONObject();
            n.put("v", config.version);
            n.put("enable", config.enable);
            n.put("pushSize", config.pushSize);
            n.put("sampling", config.sampling);
            jsonObject.put("localConfig", l);
            jsonObject.put("config", n);
            // The append sits inside the try, so if building the JSON fails the record ends with
            // an empty logStr.
            stringBuilder.append(jsonObject.toString());
        } catch (JSONException e) {
            ViewTraceUtils.logError(e);
        }
        return stringBuilder.toString();
    }

    public static String userDataMessage(String userData) {
        return buildHeader("trace", "userData") + userData + "\n";
    }

    public static String uploadMessage(String uploadData) {
        return buildHeader("trace", "upload") + uploadData + "\n";
    }

    /**
     * Shared header for the plain-text records; pageEventMessage and configUpdateMessage build the
     * same prefix inline.
     */
    private static String buildHeader(String type, String subType) {
        StringBuilder stringBuilder = new StringBuilder()
                .append("time=")
                .append(System.currentTimeMillis())
                .append("&&type=")
                .append(type)
                .append("&&subType=")
                .append(subType)
                .append("&&logStr=");
        return stringBuilder.toString();
    }

    /**
     * Fields are package-private, so only code in this package can fill a snapshot.
     */
    public static class ConfigSnapshot {
        String version;
        boolean enable;
        int pushSize;
        String sampling;
    }
}
