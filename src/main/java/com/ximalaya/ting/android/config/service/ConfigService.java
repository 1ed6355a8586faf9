/*
 * Holds remote config as one JsonObject, loaded from a preferences file at construction and
 * replaced by each usable refresh. refresh sends the subclass's request through the http service,
 * and the body goes to update, which swaps the values under the instance lock, stores them in
 * preferences and then tells listeners whose key's value differs between old and new. Reads go
 * through the synchronized get, and the typed getters fall back to a default or null on a miss or
 * wrong type. Listeners live in a map guarded by its own lock, apart from the values.
 */
package com.ximalaya.ting.android.config.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.config.ConfigListener;
import com.ximalaya.ting.android.config.ConfigStore;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's remote config: fetched with the request createRequest builds, through the http service,
 * kept in preferences between runs, and read by key. Listeners of a key are told when a refresh
 * changes its value.
 */
public abstract class ConfigService implements ConfigStore {

    private static final String TAG = "ConfigService";
    private static final String PREFS = "remote_config";
    private static final String KEY_DATA = "data";

    private final Context context;
    private final CachingHttpService httpService;
    /**
     * A key can hold several listeners, the same one more than once, each entry called once per
     * change.
     */
    private final Map<String, List<ConfigListener>> listeners = new HashMap<>();
    /**
     * Never null: parse gives an empty object for missing or bad text and update only assigns
     * parsed objects. Guarded by the instance monitor.
     */
    private JsonObject values;

    public ConfigService(Context context, CachingHttpService httpService) {
        // The application context is kept so the service does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.httpService = httpService;
        // Restores the config stored by the last update, so reads work before the first refresh
        // answers.
        this.values = parse(prefs().getString(KEY_DATA, null));
    }

    public abstract HttpRequest createRequest();

    public void refresh() {
        HttpRequest request = createRequest();
        // Nothing is sent when the subclass gives no request.
        if (request == null || httpService == null) {
            return;
        }
        httpService.submit(request, new ResponseCallback<HttpRequest, HttpResponse>() {
            @Override
            public void onStart(HttpRequest request) {
            }

            @Override
            public void onProgress(HttpRequest request, long bytes, long total) {
            }

            @Override
            public void onFinish(HttpRequest request, HttpResponse response) {
                byte[] body = response.getBody();
                if (body != null) {
                    // The body is decoded with the platform default charset.
                    update(new String(body));
                }
            }

            @Override
            public void onFailed(HttpRequest request, HttpResponse response) {
                // Logs the status code, or nothing after the colon when there is no response.
                Log.w(TAG, "config refresh failed: " + (response == null ? "" : response.getStatusCode()));
            }
        });
    }

    /**
     * Takes a config answer: its "data" object when it has one, else the object itself.
     */
    void update(String text) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(text);
        } catch (Exception e) {
            parsed = null;
        }
        // A non-object answer or unparsable text leaves the values and preferences as they were
        // and calls no listener.
        if (parsed == null || !parsed.isJsonObject()) {
            Log.w(TAG, "config refresh returned no JSON object");
            return;
        }
        JsonObject fresh = parsed.getAsJsonObject();
        // {"data":{"a":1}} becomes {"a":1}, and {"a":1} is used as is; a "data" that is not an
        // object stays a plain key.
        if (fresh.has(KEY_DATA) && fresh.get(KEY_DATA).isJsonObject()) {
            fresh = fresh.getAsJsonObject(KEY_DATA);
        }
        JsonObject old;
        synchronized (this) {
            old = values;
            values = fresh;
            // apply writes in the background; the stored text is what the constructor reads on the
            // next start.
            prefs().edit().putString(KEY_DATA, fresh.toString()).apply();
        }
        List<Map.Entry<String, List<ConfigListener>>> entries;
        synchronized (listeners) {
            // The entries are copied under the lock so the listeners run outside both locks.
            entries = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry<String, List<ConfigListener>> entry : entries) {
            JsonElement before = old.get(entry.getKey());
            JsonElement after = fresh.get(entry.getKey());
            // A key counts as changed when it appears, disappears or gets a different value: old
            // {"a":true} and new {} tell the listeners of "a" (a, true, null).
            if (before == null ? after != null : !before.equals(after)) {
                for (ConfigListener listener : entry.getValue()) {
                    listener.onConfigChanged(entry.getKey(), before, after);
                }
            }
        }
    }

    private synchronized JsonElement get(String key) {
        JsonElement element = values.get(key);
        // JSON null counts as missing, so the getters give their defaults for it.
        return element == null || element.isJsonNull() ? null : element;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        JsonElement element = get(key);
        // Arrays and objects, like a missing key, give the default.
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return element.getAsBoolean();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        JsonElement element = get(key);
        if (element == null) {
            return defaultValue;
        }
        // A primitive gives its text, so 5 gives "5"; arrays and objects give their JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public JsonObject getJsonObject(String key) {
        JsonElement element = get(key);
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        if (element.isJsonPrimitive()) {
            // A string holding JSON is parsed, so "{\"x\":1}" gives {"x":1}; text that is not an
            // object parses to an empty object and yields null.
            JsonObject parsed = parse(element.getAsString());
            return parsed.size() == 0 ? null : parsed;
        }
        return null;
    }

    @Override
    public void addListener(String key, ConfigListener listener) {
        synchronized (listeners) {
            List<ConfigListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            list.add(listener);
        }
    }

    private SharedPreferences prefs() {
        // Private-mode preferences file, opened on each call.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JsonObject parse(String text) {
        // Null, empty, invalid or non-object text all give an empty object, never null.
        if (TextUtils.isEmpty(text)) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }
}
