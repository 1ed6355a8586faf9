/*
 * Result of a native bridge call: a numeric code, a message and optional data, serialized to JSON
 * for the page. toString is the main path. It tries org.json first, embedding JSON-shaped data as
 * real objects or arrays, and falls back to a hand-built JsonFactory string if org.json throws. It
 * can cache its output when caching is enabled. Subclasses can add fields through the two append
 * hooks, which both serialization paths call between msg and data.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge call result
 */
public class NativeResponse implements ContainerMarker, HybridMarker {

    /**
     * Lazily filled copies of the plain fail and success JSON strings. Once built, the same string
     * is returned on every call.
     */
    private static String failJson;
    private static String successJson;

    private long ret;
    private String msg;
    private Object data;
    /**
     * 1 forces data to be serialized as a plain string. 0, the default, lets string data that
     * parses as JSON be embedded as a JSON value.
     */
    private int dataMode;

    /**
     * When true, the first JSON string toString produces is reused on later calls. Fields set in a
     * constructor are not changed afterwards, so the cached text stays consistent with them.
     */
    private boolean cacheEnabled = false;
    private String cachedJson;

    public NativeResponse(long ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    public NativeResponse(long ret, String msg, Object data) {
        this.ret = ret;
        this.msg = msg;
        this.data = data;
    }

    public NativeResponse(long ret, String msg, Object data, int dataMode) {
        this.ret = ret;
        this.msg = msg;
        this.data = data;
        this.dataMode = dataMode;
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        // Clearing here forces the next toString to rebuild, whether caching was just turned on or
        // off.
        cachedJson = null;
    }

    public int getDataMode() {
        return dataMode;
    }

    public long getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public static NativeResponse successResponse() {
        return new NativeResponse(0, "success");
    }

    public static NativeResponse successWithData(Object data) {
        return new NativeResponse(0, "success", data);
    }

    public static NativeResponse ofCodeAndData(long ret, Object data) {
        // The message is empty rather than "success", even when ret is 0.
        return new NativeResponse(ret, "", data);
    }

    public static NativeResponse successWithDataMode(Object data, int dataMode) {
        return new NativeResponse(0, "success", data, dataMode);
    }

    public static NativeResponse failResponse() {
        return new NativeResponse(-1, "fail");
    }

    /**
     * The cached string is used only while it is non-empty; an empty value is rebuilt on the next
     * call.
     */
    public static String failJson() {
        if (TextUtils.isEmpty(failJson)) {
            failJson = new NativeResponse(-1, "fail").toString();
        }
        return failJson;
    }

    public static String successJson() {
        if (TextUtils.isEmpty(successJson)) {
            successJson = new NativeResponse(0, "success").toString();
        }
        return successJson;
    }

    public static NativeResponse create(long ret, String msg) {
        return new NativeResponse(ret, msg);
    }

    public static NativeResponse createWithData(long ret, String msg, Object data) {
        return new NativeResponse(ret, msg, data);
    }

    /**
     * Unlike toString, data is put as-is without parsing. In Android's org.json, putting a null
     * value removes the key, so a null data produces no data field here.
     */
    public JSONObject toJsonObject() throws JSONException {
        final JSONObject jResult = new JSONObject();
        jResult.put("ret", ret);
        jResult.put("msg", msg);
        jResult.put("data", data);
        return jResult;
    }

    /**
     * To the result of the string
     *
     * @return JSON string
     */
    public String toString() {
        // An empty cached string is treated as absent, so the JSON is rebuilt.
        if (cacheEnabled && !TextUtils.isEmpty(cachedJson)) {
            return cachedJson;
        }
        try {
            JSONObject jResult = new JSONObject();
            jResult.put("ret", ret);
            jResult.put("msg", msg);

            // Subclass fields are added before data, so a subclass cannot replace the data key
            // here.
            appendJsonExtras(jResult);

            // In string mode, the JSON object {"a":1} becomes the string "{\"a\":1}" instead of a
            // nested object.
            if (dataMode == 1) {
                jResult.put("data", data != null ? data.toString() : "");
            } else {
                if (data == null) {
                    jResult.put("data", "");
                } else if (data instanceof JSONObject || data instanceof JSONArray) {
                    // Existing JSON objects and arrays are nested directly, without being
                    // converted to text.
                    jResult.put("data", data);
                } else {
                    String dataText = data.toString();
                    Object value = dataText;
                    // Text is tried first as an object, then as an array, and otherwise kept as
                    // text. For example, "[1,2]" becomes an array and "abc" stays the string
                    // "abc".
                    try {
                        value = new JSONObject(dataText);
                    } catch (Exception e) {
                        try {
                            value = new JSONArray(dataText);
                        } catch (Exception ex) {
                            value = dataText;
                        }
                    }
                    jResult.put("data", value);
                }
            }
            String result = jResult.toString();
            // The string is cached only on the org.json path; the fallback result below is never
            // cached.
            if (cacheEnabled) {
                cachedJson = result;
            }
            return result;
        } catch (JSONException e) {

            Log.e("NativeResponse", "---parseResponseError---" + e.getMessage());
            // Reached only when org.json throws during building.
            return buildFallbackJson();
        }
    }

    private String buildFallbackJson() {
        String dataText = null;
        // The three branches all end in the data's text form; a null data leaves dataText null.
        if (String.class.isInstance(data)) {
            dataText = (String) data;
        } else if (JSONObject.class.isInstance(data) || JSONArray.class.isInstance(data)) {
            dataText = data.toString();
        } else if (data != null) {
            dataText = data.toString();
        }

        JsonFactory.JsonObjectBuilder builder;
        if (TextUtils.isEmpty(dataText)) {
            builder = new JsonFactory.JsonObjectBuilder();
            dataText = "";
        } else {
            // When data is present, its length plus 20 is passed to the builder constructor.
            // Otherwise the no-argument constructor is used and data becomes an empty string.
            builder = new JsonFactory.JsonObjectBuilder(dataText.length() + 20);
        }
        builder.put("ret", ret);
        try {
            // Parsing the message only decides which builder call stores it: a message that parses
            // as a JSON object goes through putString, and any other message goes through put.
            new JSONObject(msg);
            builder.putString("msg", msg);
        } catch (Exception e) {
            builder.put("msg", msg);
        }
        appendBuilderExtras(builder);

        // Mode 0 stores data with put; every other mode uses putString.
        if (dataMode == 0) {
            builder.put("data", dataText);
        } else {
            builder.putString("data", dataText);
        }
        return builder.build();
    }

    /**
     * No-op hook, called only on the org.json path. The builder hook below is its counterpart on
     * the fallback path.
     */
    protected void appendJsonExtras(JSONObject jsonObject) {

    }

    protected void appendBuilderExtras(JsonFactory.JsonObjectBuilder builder) {

    }
}
