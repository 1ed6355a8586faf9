/*
 * Receives callbacks from the GeTui push service. Pid, payload, online state and command results
 * are only logged. A client id or an arrived notification is repackaged as a GETUI_LOCAL_ACTION
 * broadcast whose EXTRA_CMD names the event, which XmGetuiLocalBroadCastReceiver reads and
 * dispatches; a click skips the broadcast and goes straight to the registered IXmPushReceiver.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ximalaya.ting.android.xmpushservice.XmPushConstants;
import com.ximalaya.ting.android.xmpushservice.XmPushServiceManager;
import com.ximalaya.ting.android.xmutil.logger.XmLogger;

/**
 * 继承 GTIntentService 接收来自个推推送服务的各种消息
 */
public class XmGeTuiIntentService extends GTIntentService {

    private String logTag = "GetuiXmPushManager";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        XmLogger.getLogger("xmpushservice").d(logTag, "onReceiveServicePid -> " + pid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // msg is not read or forwarded here; only the call itself is logged.
        XmLogger.getLogger("xmpushservice").d(logTag, "onReceiveMessageData");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        try {
            Intent intent = new Intent();
            intent.setAction(XmPushConstants.GETUI_LOCAL_ACTION);
            // This command string must match the one XmGetuiLocalBroadCastReceiver compares
            // against.
            intent.putExtra(XmPushConstants.EXTRA_CMD, "onReceiveClientId");
            intent.putExtra(XmPushConstants.EXTRA_CLIENT_ID, clientid);
            // Delivered only to receivers holding the permission named by this package plus
            // PERMISSION_SUFFIX; if sending throws, the client id is dropped after the stack trace
            // is printed.
            context.sendBroadcast(intent, context.getPackageName() + XmPushConstants.PERMISSION_SUFFIX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        XmLogger.getLogger("xmpushservice").d(logTag, "onReceiveOnlineState -> " + (online ? "online" : "offline"));

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        XmLogger.getLogger("xmpushservice").d(logTag, "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // A null message is dropped before anything is logged or sent.
        if (msg == null) {
            return;
        }
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        XmLogger.getLogger("xmpushservice").d(logTag, "onNotificationMessageArrived -> "
                + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
        try {
            Intent intent = new Intent();
            intent.setAction(XmPushConstants.GETUI_LOCAL_ACTION);
            intent.putExtra(XmPushConstants.EXTRA_CMD, "onNotificationMessageArrived");
            intent.putExtra(XmPushConstants.EXTRA_TITLE, msg.getTitle());
            intent.putExtra(XmPushConstants.EXTRA_CONTENT, msg.getContent());
            // Only title and content travel in the broadcast; the ids logged above are not passed
            // on.
            context.sendBroadcast(intent, context.getPackageName() + XmPushConstants.PERMISSION_SUFFIX);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // Only the content string reaches the receiver, and the click is lost when no receiver is
        // registered.
        if (msg != null && XmPushServiceManager.getInstance().getXmPushReceiver() != null) {
            XmPushServiceManager.getInstance().getXmPushReceiver().onGeTuiMessageClicked(context, msg.getContent());
        }
    }
}
