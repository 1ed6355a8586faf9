/*
 * Switches the window's status bar between dark and light mode for a page, and returns it to dark
 * mode when the page detaches. Unlike the other UI commands, this one overrides handle, which
 * receives a HybridContext rather than a container.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class SetStatusBarAction extends PageCommand {

    @Override
    public void handle(HybridContext hybridContext, JSONObject params, Callback2 callback, String url) {
        super.handle(hybridContext, params, callback, url);
        String mode  = params.optString("mode");
        hybridContext.getAttachFragment();

        // Only "dark" and "light" change anything. Any other mode, or a missing one, leaves the
        // bar as it is but still gets a success response.
        if ("dark".equals(mode)){
            StatusBarUtils.setStatusBarDarkMode(hybridContext.getActivityContext().getWindow(), true);

        }else if ("light".equals(mode)){
            StatusBarUtils.setStatusBarDarkMode(hybridContext.getActivityContext().getWindow(), false);
        }
        callback.deliver(NativeResponse.successResponse());
    }

    @Override
    public void onDetach(HybridPageContainer hybrid) {
        super.onDetach(hybrid);
        // Detaching always sets dark mode, whatever the page last chose.
        StatusBarUtils.setStatusBarDarkMode(hybrid.getActivityContext().getWindow(), true);
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }
}
