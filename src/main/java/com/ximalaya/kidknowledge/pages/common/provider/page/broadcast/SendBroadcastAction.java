/*
 * Sends a page-supplied string to every local receiver registered for the named action, then
 * echoes the same string back to the sender as a success.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 发送广播命令方法
 * 参数: {"action": "paySucceed", "params": "data params"}
 * 副作用：
 * 所有已经注册指定action的入口都会收到对应的通知
 */

public class SendBroadcastAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback2, Component comp, String method) {
        super.onCommand(hybrid, params, callback2, comp, method);
        String action = params.optString("action");
        if (TextUtils.isEmpty(action)) {
            callback2.deliver(NativeResponse.create(-1, "action不能为空"));
            return;
        }
        // A missing "params" becomes an empty string, which is still broadcast.
        String data = params.optString("params");
        Intent intent = new Intent(action);
        intent.putExtra("data", data);
        // This is the same process-wide manager used for registration, so receivers of other pages
        // hear the broadcast too. sendBroadcast only queues the intent, so receivers run later on
        // the main thread.
        LocalBroadcastManager.getInstance(hybrid.getAttachFragment().getContext()).sendBroadcast(intent);
        callback2.deliver(NativeResponse.successWithData(data));
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
