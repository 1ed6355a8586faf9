package com.ximalaya.kidknowledge.pages.common.provider.ui;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 加载提示隐藏命令执行器
 * 使用方法:
 * hybrid.call('hideLoading')
 * 副作用:
 * 关闭加载提示
 */

public class HideLoadingAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback, Component comp, String method) {
        super.onCommand(hybrid, params, callback, comp, method);

        // The load success is first reported to the page-speed monitor and then the tip is hidden. No
        // response is delivered to the page.
        hybrid.reportLoadSuccess();
        hybrid.getTipView().hideTip();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
