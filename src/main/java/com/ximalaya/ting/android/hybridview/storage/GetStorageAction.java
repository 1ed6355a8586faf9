/*
 * Handles getStorage. A dead container gets no reply. Otherwise the base handling runs and the
 * storage host is resolved from the component and page id on the calling thread. The item is then
 * read on a background thread, where StorageAction.getItem delivers the value or an error.
 */
package com.ximalaya.ting.android.hybridview.storage;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import org.json.JSONObject;

public class GetStorageAction extends StorageAction {
    @Override
    public void onCommand(HybridPageContainer hybridWebView, final JSONObject jsonObject, final JsCommand.Callback2 callback, Component component, String pageId) {
        if (!hybridWebView.isAlive()) {
            return;
        }
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
        final String host = resolveHost(component, pageId);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                getItem(jsonObject, callback, host);
            }
        });
    }
}
