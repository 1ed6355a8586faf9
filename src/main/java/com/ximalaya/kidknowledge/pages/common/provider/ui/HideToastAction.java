/*
 * Handles the page's "hideToast" call by forwarding to PageCommand.onCommand. Nothing else is done
 * here, and no response is delivered through the callback.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 提示信息隐藏命令执行器
 * 使用方法:
 * hybrid.call('hideToast')
 * 副作用:
 * 关闭提示信息
 */

public class HideToastAction extends PageCommand {


    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback, Component comp, String method) {
        super.onCommand(hybrid, params, callback, comp, method);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
