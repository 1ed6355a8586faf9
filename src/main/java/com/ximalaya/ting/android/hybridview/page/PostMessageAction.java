/*
 * Handles postMessage by loading the string in the data argument as a URL into the live container,
 * then reporting success. A null or dead container makes it return with no reply; a missing data
 * field loads an empty string.
 */
package com.ximalaya.ting.android.hybridview.page;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class PostMessageAction extends PageCommand{
    @Override
    public void onCommand(HybridPageContainer hybridWebView, JSONObject jsonObject, JsCommand.Callback2 callback, Component component, String pageId) {
        if ((hybridWebView == null) || (!hybridWebView.isAlive())) {
            return;
        }
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);

        String nowUrl = jsonObject.optString("data","");
        hybridWebView.loadUrl(nowUrl);
        // The callback may be null, so success is delivered only when one is given.
        if(null!=callback){
            callback.deliver(NativeResponse.successResponse());
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
