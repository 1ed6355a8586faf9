/*
 * Declares the lifecycle of one instant-messaging connection. The connection is set up with a
 * message adapter, a message-to-task convertor and a join handler, then connected with a config
 * and a foreground flag. It also covers config updates, status queries, listener registration,
 * foreground/background switching, closing and release. Wire Message types can be sent as requests
 * with typed responses or as notifications.
 */
package com.ximalaya.ting.android.im.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.interf.connect.IBuildConnectionResultCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IConnectionListener;
import com.ximalaya.ting.android.im.base.interf.listener.IIMErrUploadListener;
import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess.BaseJoinMsgHandler;
import com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting.BaseMsgToTaskConvertor;

public interface IXmBaseConnection {

    void initConnection(
            @NonNull Context context,
            @NonNull BaseImMessageAdapter imMessageAdapter,
            @NonNull BaseMsgToTaskConvertor msgToTaskConvertor,
            @NonNull BaseJoinMsgHandler joinMsgConvertor
    );

    /**
     * The outcome of building the connection arrives through the callback, not a return value.
     */
    void connect(ImConnectionInputConfig connectionInputConfig, boolean isInForeground, IBuildConnectionResultCallback callback);

    void updateConfig(ImConnectionInputConfig connectionInputConfig);

    // 获取当前的IM连接状态
    IMConnectionStatus getCurrentIMConnStatus();

    // 获取连接名称
    String getConnectionName();

    /**
     * Each listener registration for connection errors meant for upload has a matching unregister
     * method.
     */
    void registerConnErrUploadListener(IIMErrUploadListener errUploadListener);

    void unRegisterConnErrUploadListener(IIMErrUploadListener errUploadListener);

    void registerConnListener(IConnectionListener iConnectionListener);

    void unRegisterConnListener(IConnectionListener iConnectionListener);

    void closeConnection();

    /**
     * Takes the user's foreground state, the same kind of flag connect receives.
     */
    void changeConnFrontOrBack(boolean isUserInForeground);

    // 释放当前的IM连接
    void release();

    /**
     * Status as a plain int, alongside the IMConnectionStatus value from getCurrentIMConnStatus.
     */
    int getConnectionStatus();

    // 获取最近一次成功连接的host
    HostAddress getLastSuccessHost();

    boolean isConnectionFront();

    // request or notify

    <T extends Message, K extends Message> void sendIMRequest(long oriSendMsgTime, T message, IRequestResultCallBack<K> requestResultCallBack);

    <T extends Message> void sendIMNotify(long oriSendMsgTime, T message, IRequestResultCallBack<Boolean> requestResultCallBack);
}
