/*
 * Handles clearStorage by wiping the whole component cache on a background thread, for every host
 * and key, not only the caller's. Success is delivered right away without waiting for the clear to
 * finish, and only while the container is alive; the clear itself is started even for a dead
 * container.
 */
package com.ximalaya.ting.android.hybridview.storage;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.stats.CompCacheService;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;

import org.json.JSONObject;

public class ClearStorageAction extends StorageAction {
    @Override
    public void onCommand(final HybridPageContainer hybridWebView, JSONObject jsonObject,final JsCommand.Callback2 callback,
                          Component component, String pageId) {
        super.onCommand(hybridWebView, jsonObject, callback, component, pageId);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CompCacheService.getInstance().clear();
            }
        });
        if (!hybridWebView.isAlive()) {
            return;
        }
        if (null != callback) {
            callback.deliver(NativeResponse.successResponse());
        }
    }
}
