/*
 * Lets a page turn the host fragment's swipe gesture on or off. The "disable" flag defaults to
 * true, so a call without it turns sliding off. A value that is not a boolean is rejected before
 * the fragment is touched. The change is applied only when the fragment reports that it is ready;
 * otherwise the page gets -1.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import com.ximalaya.kidknowledge.app.BaseHybridFragment;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hybridview里面控制侧滑是否可用
 */
public class SlideSwitchComponent extends PageCommand {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onCommand(HybridPageContainer container, JSONObject jsonObject, JsCommand.Callback2 callback, Component component, String s) {
        super.onCommand(container, jsonObject, callback, component, s);

        // This is the value used when the key is missing, so a bare call disables sliding.
        boolean disable = true;
        if (jsonObject.has("disable")) {
            try {
                // getBoolean accepts true/false and the strings "true"/"false"; any other value
                // throws and ends the call with a parameter error.
                disable = jsonObject.getBoolean("disable");
            } catch (JSONException e) {
                e.printStackTrace();
                callback.deliver(NativeResponse.create(-1, "参数错误"));
                return;
            }
        }

        // The cast assumes the container is hosted by a BaseHybridFragment.
        BaseHybridFragment baseHybridFragment = (BaseHybridFragment) container.getAttachFragment();
        if (baseHybridFragment.isReady()) {
            // The value is inverted because the page speaks of disabling while the setter takes an
            // enabled flag; for example, {"disable": false} enables sliding.
            baseHybridFragment.setSlideEnabled(!disable);
            callback.deliver(NativeResponse.successResponse());
        } else {
            callback.deliver(NativeResponse.create(-1, "webview can not support slide"));
        }
    }
}
