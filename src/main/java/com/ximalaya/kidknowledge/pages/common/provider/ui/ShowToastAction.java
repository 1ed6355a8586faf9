/*
 * Shows page-supplied text as a short native toast on the attached fragment's activity.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示信息展示命令执行器
 * 使用方法:
 * hybrid.call('toast', {"text": ""})
 * 副作用:
 * 显示提示信息
 */

public class ShowToastAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback, Component comp, String method) {
        super.onCommand(hybrid, params, callback, comp, method);
        try {
            // getString throws when "text" is missing; the toast is then skipped and the exception
            // is only printed. Neither outcome delivers a response to the page.
            String text = params.getString("text");
            // The fragment's activity serves as the toast context, so the fragment has to be
            // attached when this runs.
            Toast.makeText(hybrid.getAttachFragment().getActivity(),text, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
