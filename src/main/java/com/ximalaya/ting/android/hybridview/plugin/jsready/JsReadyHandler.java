package com.ximalaya.ting.android.hybridview.plugin.jsready;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * On "jsReady" this marks the hosting page container's JS bridge ready and reports success. Success is delivered
 * even when the container is null.
 */
public class JsReadyHandler extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer container, JSONObject param, JsCommand.Callback2 callback, Component originalComponent, String id) {
        super.onCommand(container, param, callback, originalComponent, id);

        if (container != null) {
            container.markBridgeReady();
        }
        callback.deliver(NativeResponse.successResponse());
    }

    /**
     * 对外API不可用
     *
     * @return false
     */
    @Override
    public boolean isAvailable() {
        return false;
    }
}
