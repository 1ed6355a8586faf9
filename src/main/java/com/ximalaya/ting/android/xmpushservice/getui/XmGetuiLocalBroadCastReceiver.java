/*
 * Handles the broadcasts XmGeTuiIntentService sends under GETUI_LOCAL_ACTION, choosing by the
 * EXTRA_CMD string. A client id is reported to XmPushServiceManager as a CHANNEL_GETUI token and
 * may set GeTui silent time; an arrived notification's title and content go to the registered
 * IXmPushReceiver. Null intents, other actions, missing commands and unknown commands are ignored.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.ximalaya.ting.android.xmpushservice.PushLogEvent;
import com.ximalaya.ting.android.xmpushservice.XmPushConstants;
import com.ximalaya.ting.android.xmpushservice.XmPushServiceManager;
import com.ximalaya.ting.android.xmutil.logger.XmLogger;

public class XmGetuiLocalBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果不是当前actiton直接忽略
        if (null == intent)
            return;

        if (TextUtils.isEmpty(intent.getAction()))
            return;

        if (XmPushConstants.GETUI_LOCAL_ACTION.equals(intent.getAction())) {
            String cmd = null;
            if ((cmd = intent.getStringExtra(XmPushConstants.EXTRA_CMD)) == null)
                return;
            if (cmd.equals("onReceiveClientId")) {
                String clientId = intent.getStringExtra(XmPushConstants.EXTRA_CLIENT_ID);
                // An empty client id is logged as a BIND_GETUI_LOG event but is still passed on to
                // onReceivePushToken.
                if(TextUtils.isEmpty(clientId)) {
                    PushLogEvent.BIND_GETUI_LOG.log("XmGetuiLocalBroadCastReceiver", "getui clientid empty");
                }
                XmLogger.getLogger("xmpushservice").d("XmPushManager", "XmGetuiLocalBroadCastReceiver clientid -> " + clientId);
                XmPushServiceManager.getInstance().onReceivePushToken(XmPushServiceManager.CHANNEL_GETUI, context, clientId, null, null, null);
                // Silent time is set unless a guard config exists with enableSilentTime false;
                // with no config at all it is applied.
                if( XmPushServiceManager.getInstance().getPushGuardConfig() == null || (XmPushServiceManager.getInstance().getPushGuardConfig() != null && XmPushServiceManager.getInstance().getPushGuardConfig().enableSilentTime) ) {
                    PushManager.getInstance().setSilentTime(context, 23, 8);
                }
            } else if (cmd.equals("onNotificationMessageArrived")){
                //处理消息
                if (XmPushServiceManager.getInstance().getXmPushReceiver() != null) {
                    // Reached only when a receiver is registered; otherwise the notification is
                    // dropped.
                    String title = intent.getStringExtra(XmPushConstants.EXTRA_TITLE);
                    String content = intent.getStringExtra(XmPushConstants.EXTRA_CONTENT);
                    XmPushServiceManager.getInstance().getXmPushReceiver().onGeTuiMessageArrived(context, title, content);
                }
            }
        }
    }
}
