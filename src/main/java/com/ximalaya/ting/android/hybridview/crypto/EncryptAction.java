/*
 * Handles the encrypt command by running only the base class's command handling; it adds no work
 * of its own and reports itself unavailable.
 */
package com.ximalaya.ting.android.hybridview.crypto;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class EncryptAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybridWebView, JSONObject jsonObject, JsCommand.Callback2 callback, Component component, String pageId) {
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
    }

    @Override
    public boolean isAvailable() {
        // The value is constant, so this command always reports itself unavailable.
        return false;
    }
}
