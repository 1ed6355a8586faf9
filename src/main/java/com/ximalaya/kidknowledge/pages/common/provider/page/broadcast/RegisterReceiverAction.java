/*
 * Handles a page's request to listen for a local broadcast action. The first request for an action
 * creates and registers a HybridBroadcastReceiver, and a repeat only swaps in the new callback.
 * The page's registrations are dropped whenever it attaches or detaches, so none carry over from
 * an earlier attach.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.broadcast;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 注册广播接收者方法
 * 同一页面中每个action只注册一个接收者，重复注册时只更新其回调
 */
public class RegisterReceiverAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback2, Component comp, String method) {
        super.onCommand(hybrid, params, callback2, comp, method);
        String action = params.optString("action");
        if (TextUtils.isEmpty(action)) {
            callback2.deliver(NativeResponse.create(-1, "action不能为空"));
            return;
        }

        // Looking the action up first keeps one receiver per action on this page, which register
        // would enforce anyway by refusing a second one.
        HybridBroadcastReceiver receiver = (HybridBroadcastReceiver) ReceiverRegistry.find(hybrid, action);
        if (receiver == null) {
            receiver = new HybridBroadcastReceiver(callback2);
            // No response is delivered at registration time; the kept callback is answered each
            // time a matching broadcast arrives.
            ReceiverRegistry.register(hybrid, receiver, action);
        } else {
            receiver.setCallback(callback2);
        }

    }
    @Override
    public void onAttach(HybridPageContainer container) {
        super.onAttach(container);
        // 页面进入时解除注册关系
        unregisterReceivers(container);
    }

    @Override
    public void onDetach(HybridPageContainer container) {
        super.onDetach(container);
        // 页面离开时注销注册的广播接收者
        unregisterReceivers(container);
    }

    /**
     * 注销页面中注册过的所有广播接收者
     *
     * @param hybrid 页面管理器
     */
    private void unregisterReceivers(HybridPageContainer hybrid) {
        // Unregisters every receiver of the page and then drops the page's registry entry.
        ReceiverRegistry.release(hybrid);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
