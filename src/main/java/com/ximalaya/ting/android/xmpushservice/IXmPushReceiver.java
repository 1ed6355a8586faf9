package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 小米推送与个推推送的统一回调接口
 */
public interface IXmPushReceiver {
    /**
     * 小米推送服务传递的service，当需要自己在activity给出反馈时调用
     * @param message
     */
    boolean onReceivePassThroughMessage(Context context, MiPushMessage message);

    /**
     * 通知栏通知被点击
     * @param message
     */
    boolean onNotificationMessageClicked(Context context, MiPushMessage message);

    /**
     * 状态回调
     *
     * @param context
     * @param cmdMessage
     */
    boolean onCommandResult(Context context, MiPushCommandMessage cmdMessage);

    /**
     * 服务器注册结果
     * @param context
     * @param message
     */
    boolean onReceiveRegisterResult(Context context, MiPushCommandMessage message);

    /**
     * 小米消息接收
     * @param context
     * @param message
     */
    boolean onNotificationMessageArrived(Context context, MiPushMessage message);

    /**
     * 个推通知消息到达
     *
     * @param context
     * @param title
     * @param msg
     */
    boolean onGeTuiMessageArrived(Context context, String title, String msg);

    /**
     * 个推透传消息被点击
     *
     * @param message
     */
    boolean onGeTuiMessageClicked(Context context, String message);
}
