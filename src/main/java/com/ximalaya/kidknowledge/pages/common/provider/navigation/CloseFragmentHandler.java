/*
 * Handles the close command by asking the hosting fragment to close itself when that fragment is a
 * BaseHybridFragment. Any other host, or none, gets a failure response.
 */
package com.ximalaya.kidknowledge.pages.common.provider.navigation;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.app.BaseHybridFragment;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class CloseFragmentHandler extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer container, JSONObject jsonObject, JsCommand.Callback2 callback, Component
            callerComp, String commandName) {
        super.onCommand(container, jsonObject, callback, callerComp, commandName);
        Fragment fragment = container.getAttachFragment();
        if (null != fragment && fragment instanceof BaseHybridFragment) {
            BaseHybridFragment hybridFragment = (BaseHybridFragment) fragment;
            // No callback is delivered on this path; closing the fragment is the only effect.
            hybridFragment.closeFragment();
        } else {
            callback.deliver(NativeResponse.failResponse());
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
