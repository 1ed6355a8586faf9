/*
 * Opens the url argument through an Intent with fullscreen, key and overlay extras and asks the
 * container to start it for a result. Unlike StartPageAction it never loads the URL in place and
 * delivers nothing itself. The handler forwards whatever response the container later reports.
 */
package com.ximalaya.ting.android.hybridview.page;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import org.json.JSONObject;

public class StartPageForResultAction extends PageOpenAction {

    @Override
    protected void openPage(HybridPageContainer hybridWebView, JSONObject json, final JsCommand.Callback2 callback, Component component,String reqId) {
        // This handler is the only path to the callback, so the caller gets a reply only if the
        // container calls onResult.
        HybridPageContainer.ActionResultHandler handler = new HybridPageContainer.ActionResultHandler() {
            @Override
            public int onResult(NativeResponse result) {
                callback.deliver(result);
                return 0;
            }
        };
        String overlay = json.optString("overlay", "");
        int fullscreen = json.optInt("fullscreen", 0);
        String referer = json.optString("key", "");
        String url = json.optString("url", "");
        Intent intent = new Intent();
        intent.putExtra("fullscreen", fullscreen == 1);
        intent.putExtra("key", referer);
        intent.putExtra("overlay", overlay);
        intent.setData(Uri.parse(url));
        hybridWebView.startActivityForResult(intent, handler);

    }
}
