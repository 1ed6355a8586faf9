/*
 * Shows the page container's loading tip with a type and text chosen by the page; hideLoading
 * hides it again.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 加载提示显示命令执行器
 * 使用方法:
 * hybrid.call('showLoading', {"type": type, "text": ""})
 * 副作用:
 * 显示加载提示
 */

public class ShowLoadingAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback, Component comp, String method) {
        super.onCommand(hybrid, params, callback, comp, method);

        // A missing type becomes 0 and a missing text becomes an empty string. How the type is
        // rendered is decided by the tip view.
        int type = params.optInt("type");
        String text = params.optString("text");

        // No response is delivered to the page.
        hybrid.getTipView().showTipWithText(type, text);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
