/*
 * Answers a page's onPageResume call by attaching a lifecycle listener to the container. The
 * callback fires each time the container reports onResume, and nothing is delivered at the moment
 * of the call itself.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class PageResumeComponent extends PageCommand {
    @Override
    public boolean isAvailable() {
        return false;
    }


    @Override
    public void onCommand(HybridPageContainer container, JSONObject json, final JsCommand.Callback2 callback, Component component, String methodName) {
        super.onCommand(container, json, callback, component, methodName);
        // The same callback is delivered again on every later resume event, and each new call adds
        // one more listener.
        container.addLifeCycleListener(new LifecycleListener.LifecycleAdapter() {
            @Override
            public void onResume() {
                super.onResume();
                callback.deliver(NativeResponse.successResponse());
            }
        });
    }
}
