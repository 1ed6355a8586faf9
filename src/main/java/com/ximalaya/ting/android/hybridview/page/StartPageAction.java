/*
 * Opens the page named by the url argument in one of two ways. http, https and component.xm URLs
 * load inside the current container, and success is delivered at once. Any other URL, or any URL
 * with target _blank, goes into an Intent with the fullscreen, key, overlay and optional direction
 * extras. The Intent is handed to the container, and the container's response goes to the caller.
 */
package com.ximalaya.ting.android.hybridview.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import org.json.JSONObject;

public class StartPageAction extends PageOpenAction {
    private static final String TARGET_BLANK = "_blank";

    @Override
    protected void openPage(HybridPageContainer hybridWebView, JSONObject json,final JsCommand.Callback2 callback, Component component,String reqId) {

        String target = json.optString("target", "");
        // '_blank' forces the Intent path even for a URL the container could load itself.
        boolean teSkipPageCheckFlag = TARGET_BLANK.equals(target);
        String url = json.optString("url", "");
        String overlay = json.optString("overlay", "");

        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        String host = u.getHost();

        boolean internalPageFlag = "http".equals(scheme) || "https".equals(scheme)
                || "component.xm".equals(host);

        if (teSkipPageCheckFlag || !internalPageFlag) {
            int fullscreen = json.optInt("fullscreen", 0);
            String referer = json.optString("key", "");
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));

            // Only the integer 1 means fullscreen; 0, 2 or a missing value all give false.
            intent.putExtra("fullscreen", fullscreen == 1);
            intent.putExtra("key", referer);
            intent.putExtra("overlay", overlay);
            String direction = json.optString("direction");
            if (!TextUtils.isEmpty(direction)) {
                intent.putExtra("direction", direction);
            }
            final NativeResponse nativeResponse = hybridWebView.handleIntent(intent);
            callback.deliver(nativeResponse);
        } else {
            hybridWebView.loadPage(url);
            callback.deliver(NativeResponse.successResponse());
        }
    }
}
