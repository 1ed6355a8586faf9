/*
 * Stops the listed broadcast actions for the calling page, removing one registry entry per action.
 * It reports success only when every listed action had a receiver.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.broadcast;

import android.content.BroadcastReceiver;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取消注册广播接收者方法
 * 参数: {"actions": ["paySucceed", "login"]}
 * 执行此命令会注销指定action注册的接收者
 */

public class UnregisterReceiverAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback2, Component comp, String method) {
        super.onCommand(hybrid, params, callback2, comp, method);
        // optString returns the text of whatever value is stored, so this check only catches a
        // missing or empty key. The array check that follows rejects values such as "login".
        String actions = params.optString("actions");
        if (TextUtils.isEmpty(actions)) {
            callback2.deliver(NativeResponse.create(-1, "action不能为空"));
            return;
        }
        JSONArray jsonArray = params.optJSONArray("actions");
        if (jsonArray == null) {
            callback2.deliver(NativeResponse.create(-1, "actions must be an array"));
            return;
        }

        String notFoundAction = "";
        boolean allFound = true;
        //循环遍历注销
        for (int i = 0; i < jsonArray.length(); i++) {
            String action = jsonArray.optString(i);
            BroadcastReceiver receiver = ReceiverRegistry.find(hybrid, action);
            if (receiver != null) {
                // Removes just this action; the remaining actions in the list are still processed.
                ReceiverRegistry.unregister(hybrid, action);
            } else {
                // Only the last missing action is kept. For example, ["paySucceed", "login"] with
                // neither registered reports "has no action login".
                notFoundAction = action;
                allFound = false;
            }

        }
        // An empty array skips the loop and counts as success.
        if (allFound) {
            callback2.deliver(NativeResponse.successResponse());
        } else {
            callback2.deliver(NativeResponse.create(-1, "has no action " + notFoundAction));
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
