/*
 * Decides whether a config request needs remote verification and records granted APIs into
 * ConfigStore. checkAndConfig rejects URLs without a host, then consults a short-lived cache of
 * earlier successful verifications keyed by config string, appKey and API list. A fresh hit
 * succeeds at once; a miss calls the settings' authorize and resolves the callback from its
 * answer. Only successful verifications enter the cache, which is bounded to MAX_CACHE_SIZE
 * entries.
 */
package com.ximalaya.ting.android.hybridview.plugin.config;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.TypedCallback;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsSdkConfigManager {

    private static final String TAG = "JsSdkConfigManager";

    /**
     * Upper bound on checkedHosts; adding a 31st distinct key evicts the earliest inserted one.
     */
    public static final int MAX_CACHE_SIZE = 30;

    public static JsSdkConfigManager getInstance() {
        return JsSdkConfigManagerHolder.INSTANCE;
    }

    private static class JsSdkConfigManagerHolder {

        private static JsSdkConfigManager INSTANCE = new JsSdkConfigManager();
    }

    /**
     * Insertion-ordered map from config + appKey + apiList to the time in milliseconds of the last
     * successful verification; re-marking an existing key updates its time but not its position.
     */
    private Map<String, Long> checkedHosts;

    private JsSdkConfigManager() {
        checkedHosts = new LinkedHashMap<>();
    }

    public void checkAndConfig(HybridContext context, String url, ConfigArgs args, JsCommand.Callback2 callback) {
        if (TextUtils.isEmpty(url)) {
            callback.deliver(NativeResponse.create(-1, "get url error " + url));
            return;
        }
        // A URL without a host, such as one with no scheme, is rejected before any lookup.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            callback.deliver(NativeResponse.create(-1, "get domain error " + url));
            return;
        }

        String config = HybridConfig.getInstance().getDefaultHandler().handle(context, url);
        // On a cache hit, success is delivered before the grant is recorded in ConfigStore.
        if (isRecentlyChecked(config, args.appKey, args.jsApiList)) {
            callback.deliver(NativeResponse.successResponse());
            recordConfig(context, config, args.appKey, args.jsApiList);
        } else {
            requestVerify(context, url, args, callback);
        }
    }

    private void requestVerify(HybridContext context, String url, ConfigArgs args, JsCommand.Callback2 callback) {
        // authorize answers asynchronously, and the grant is recorded and cached only when ret is
        // 0; a null result delivers nothing to the callback.
        HybridConfig.getInstance().getSettings().authorize(args, new TypedCallback<AuthorizedResult>() {

            @Override
            public void onSuccess(AuthorizedResult result) {
                if (result != null) {
                    if (result.ret == 0) {

                        // The config key is recomputed from the URL when the answer arrives.
                        String config = HybridConfig.getInstance().getDefaultHandler().handle(context, url);
                        markChecked(config, args.appKey, args.jsApiList);
                        recordConfig(context, config, args.appKey, args.jsApiList);
                        callback.deliver(NativeResponse.successResponse());
                    } else {

                        reportFailure(callback, result);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {

                // Transport errors are reported with code -1, with the original code and message
                // kept in the data object.
                Log.e(TAG, "getCheckJsApiHost onError " + errorCode + " " + msg);

                JSONObject object = new JSONObject();
                try {
                    object.put("ret", errorCode);
                    object.put("msg", msg);
                    callback.deliver(NativeResponse.createWithData(-1, " verify failed code:" + errorCode + " msg : " + msg, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the service's own ret and msg through as the response code and message.
     */
    private void reportFailure(JsCommand.Callback2 callback, AuthorizedResult result) {
        callback.deliver(NativeResponse.create(result.ret, result.msg));
    }

    /**
     * The url parameter receives the config string from the default handler, which becomes the
     * ConfigStore key; a null context is ignored.
     */
    public void recordConfig(HybridContext context, String url, String appKey, String apiList) {
        if (context != null) {
            ConfigStore.getInstance().saveConfig(context, url, appKey, apiList);
        }
    }

    private void markChecked(String url, String appKey, String apiList) {
        String key = url + appKey + apiList;

        checkedHosts.put(key, System.currentTimeMillis());

        // Example: with 30 entries, marking a new key makes 31, so the first key in insertion
        // order is removed, leaving 30.
        if (checkedHosts.size() > MAX_CACHE_SIZE) {
            String keyInFront = (String) checkedHosts.keySet().toArray()[0];
            checkedHosts.remove(keyInFront);
        }
    }

    private boolean isRecentlyChecked(String url, String appKey, String apiList) {
        String key = url + appKey + apiList;
        Long checkedTime = checkedHosts.get(key);
        if (null == checkedTime) {
            return false;
        } else {
            // Fresh while the time since the cached timestamp is at most getTimeout(), in
            // milliseconds; expired entries stay until size eviction removes them.
            return System.currentTimeMillis() - checkedTime <= HybridConfig.getInstance().getDefaultHandler().getTimeout();
        }
    }
}
