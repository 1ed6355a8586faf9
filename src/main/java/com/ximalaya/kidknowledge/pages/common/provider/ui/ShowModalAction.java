/*
 * Shows a native alert dialog with a title, a message, a confirm button and an optional cancel
 * button, and answers the page when a button is pressed: success for confirm, failure for cancel.
 * The show call is wrapped with an AspectJ join point so the trace agent is notified of the
 * dialog. The join point uses a static part built once when the class loads.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示提示框命令执行器
 * 方法:showModal
 * 使用方法:
 * hybrid.call('showModal', {
 * "title": "是否删除该条订单",
 * "content": "此操作不可逆，请谨慎操作",
 * "showCancel": false,
 * "cancelText": "我再想想",
 * "confirmText": "确定删除"
 * }, function(response) {
 * <p>
 * })
 * 副作用:
 * 显示一个提示框
 */

public class ShowModalAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, final Callback2 callback2, Component comp, String method) {
        super.onCommand(hybrid, params, callback2, comp, method);
        try {
            // title and content are required. If either is missing, the JSONException is
            // logged, no dialog is shown and a failure response is delivered.
            String title = params.getString("title");
            String content = params.getString("content");
            // Optional fields fall back to defaults, so a request with only title and content gets
            // both a cancel button and a confirm button.
            boolean showCancel = params.optBoolean("showCancel", true);
            String cancelText = params.optString("cancelText", "取消");
            String confirmText = params.optString("confirmText", "确定");
            // The builder is given the activity context because a dialog has to attach to an
            // activity window.
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(hybrid.getActivityContext())
                    .setTitle(title)
                    .setMessage(content);
            if (showCancel) {
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends the same failure response as a missing title or content, so
                        // the page cannot tell the two apart.
                        callback2.deliver(NativeResponse.failResponse());
                    }
                });
            }
            AlertDialog dialog = builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback2.deliver(NativeResponse.successResponse());
                }
            }).create();
            // The join point pairs this command, as the caller, with the dialog, as the call
            // target, to match the static show() signature.
            JoinPoint makeJP = Factory.makeJP(showJoinPoint, this, dialog);
            try {
                dialog.show();
            } finally {
                // This runs in finally so the agent is told of the show attempt even if show()
                // throws.
                PluginAgent.getInstance().onDialogShowAdvice(makeJP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback2.deliver(NativeResponse.failResponse());
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    static {
        // Runs at class load so showJoinPoint is ready before the first onCommand.
        initJoinPoint();
    }

    // set by the static initializer above; an explicit initializer here would reset it
    private static JoinPoint.StaticPart showJoinPoint;
    private static void initJoinPoint(){
        Factory factory = new Factory("ShowModalAction.java", ShowModalAction.class);
        // Describes a call to AlertDialog.show() that returns void, tied to this source file name.
        showJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "android.app.AlertDialog", "", "", "", "void"), 56);
    }

}
