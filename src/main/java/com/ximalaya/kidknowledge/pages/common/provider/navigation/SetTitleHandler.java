/*
 * Handles the setTitle command by passing the title argument to the hosting fragment's
 * setTitleText, for either of two hybrid fragment types. A missing host fragment gets a failure
 * response. A host of another type, or a missing title, is ignored with no response.
 */
package com.ximalaya.kidknowledge.pages.common.provider.navigation;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.pages.hybridview.HybridFragment;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTitleHandler extends PageCommand {
    @Override
    public void onCommand(HybridPageContainer container, JSONObject jsonObject, JsCommand.Callback2 callback, Component
            callerComp, String commandName) {
        super.onCommand(container, jsonObject, callback, callerComp, commandName);
        Fragment fragment = container.getAttachFragment();
        if (null != fragment) {
            if (fragment instanceof HybridFragment) {
                HybridFragment hybridFragment = (HybridFragment) fragment;
                try {
                    // getString throws when title is absent, so a missing title only prints a
                    // stack trace and leaves the text unchanged.
                    hybridFragment.setTitleText(jsonObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A separate if rather than else-if, so each type check is made whatever the first one
            // found.
            if (fragment instanceof HybridViewFragment) {
                HybridViewFragment hybridViewFragment = (HybridViewFragment) fragment;
                try {
                    hybridViewFragment.setTitleText(jsonObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            callback.deliver(NativeResponse.failResponse());
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
