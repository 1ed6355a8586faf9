/*
 * Handles setStorage. Unlike the get and remove actions, it runs the base handling before checking
 * that the container is alive. It then resolves the storage host and stores the item on a
 * background thread, where StorageAction.setItem delivers success or an error code.
 */
package com.ximalaya.ting.android.hybridview.storage;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import org.json.JSONObject;

public class SetStorageAction extends StorageAction {
    @Override
    public void onCommand(HybridPageContainer hybridWebView, final JSONObject jsonObject, final JsCommand.Callback2 callback, Component component, String pageId) {
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
        if (!hybridWebView.isAlive()) {
            return;
        }
        final String host = resolveHost(component, pageId);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                setItem(jsonObject, callback, host);
            }
        });
    }
}
