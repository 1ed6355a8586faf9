/*
 * Handles the "config" bridge command, through which a page asks to be granted a set of native API
 * names. Each call first clears the context's stored grants in ConfigStore and picks the URL to
 * bind them to. It then checks appId and apiList. If the settings can handle the URL, the grant is
 * recorded directly; otherwise signed arguments go to JsSdkConfigManager for verification. Grants
 * end up in ConfigStore under the string the default handler derives from the URL, and ConfigStore
 * is reset on attach and emptied on detach of the same HybridContext.
 */
package com.ximalaya.ting.android.hybridview.plugin.config;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native向Html(js)暴露的一个Api,供js初始化该Webview的所需要的jsSdk(native)能力（Camera、Audio、Location等能力）的权限。
 */
public class ConfigJsApi extends JsCommand {

    /**
     * Keys read from the command's param object; apiList is a JSON array whose entries must be in
     * module.method form to match ConfigStore's permission checks.
     */
    public static final String APP_ID = "appId";
    public static final String SIGNATURE = "signature";
    public static final String TIMESTAMP = "timestamp";
    public static final String NONCE = "nonce";
    public static final String API_LIST = "apiList";

    @Override
    public void handle(final HybridContext context, JSONObject param, Callback2 callback, String webUrl) {
        super.handle(context, param, callback, webUrl);

        if (context != null) {
            // Passing true logs CONFIG_AGAIN instead of CONFIG_RESET; earlier grants are cleared
            // before any validation, so a config call that then fails leaves the page with no
            // grants.
            ConfigStore.getInstance().resetConfig(context, true);
        }
        HybridConfig.getInstance().getDefaultHandler().onAttach(context);

        // The page may name its own URL under "uri". The WebView URL is used instead when it is
        // empty, the literal string "null", or of another origin, so grants are never bound to an
        // origin other than the loaded page's.
        String pageUrl = param.optString("uri");
        if (TextUtils.isEmpty(pageUrl) || "null".equals(pageUrl) || !isSameOrigin(pageUrl, webUrl)) {
            pageUrl = webUrl;
        }

        configure(context, param, callback, pageUrl);
    }

    private boolean isSameOrigin(String pageUrl, String webUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(webUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri web = Uri.parse(webUrl);
        String pageHost = page.getHost();
        String webHost = web.getHost();
        String pageScheme = page.getScheme();
        String webScheme = web.getScheme();
        return pageHost != null && pageHost.equalsIgnoreCase(webHost)
                && pageScheme != null && pageScheme.equalsIgnoreCase(webScheme)
                && page.getPort() == web.getPort();
    }

    private void configure(HybridContext context, JSONObject param, Callback2 callback, String url) {
        String appKey = param.optString(APP_ID);
        // Each failed check delivers code -1 and returns before anything is stored.
        if (TextUtils.isEmpty(appKey)) {
            callback.deliver(NativeResponse.create(-1, "appId is required"));
            return;
        }

        JSONArray jsAppListJson = param.optJSONArray(API_LIST);
        if (jsAppListJson == null || jsAppListJson.length() == 0) {
            callback.deliver(NativeResponse.create(-1, "apiList is required"));
            return;
        }

        // For ["media.play","media.pause"] this gives "media.play,media.pause"; an empty result
        // needs every element to be empty, e.g. a single "".
        String jsAppList = joinApiList(jsAppListJson);
        if (TextUtils.isEmpty(jsAppList)) {
            callback.deliver(NativeResponse.create(-1, "jsAppList is required"));
            return;
        }

        // When the settings accept the URL, the grant is recorded with no signature check.
        // Otherwise JsSdkConfigManager may answer from its cache or verify asynchronously, so the
        // callback can fire later.
        if (HybridConfig.getInstance().getSettings().canHandle(context, url)) {
            String config = HybridConfig.getInstance().getDefaultHandler().handle(context, url);
            JsSdkConfigManager.getInstance().recordConfig(context, config, appKey, jsAppList);
            callback.deliver(NativeResponse.successResponse());
        } else {
            ConfigArgs args = new ConfigArgs();
            args.appKey = appKey;
            args.jsApiList = jsAppList;
            // domain carries the full page URL, not just its host.
            args.domain = url;

            try {
                args.signature = param.optString(SIGNATURE);
                args.timestamp = param.optLong(TIMESTAMP);
                args.nonce = param.optString(NONCE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsSdkConfigManager.getInstance().checkAndConfig(context, url, args, callback);
        }
    }

    @Override
    public void onAttach(HybridContext context) {
        if (context != null) {
            // false logs CONFIG_RESET; the context keeps its now-empty map, so
            // ConfigStore.hasConfig still returns true afterwards.
            ConfigStore.getInstance().resetConfig(context, false);
        }
        HybridConfig.getInstance().getDefaultHandler().onDetach(context);
        super.onAttach(context);
    }

    @Override
    public void onDetach(HybridContext context) {
        if (context != null) {
            // Drops both the grant map and the operation log for this context.
            ConfigStore.getInstance().clearConfig(context);
        }
        super.onDetach(context);
    }

    private String joinApiList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return "";
        }
        List<String> apiList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            apiList.add(array.optString(i));
        }
        return TextUtils.join(",", apiList);
    }
}
