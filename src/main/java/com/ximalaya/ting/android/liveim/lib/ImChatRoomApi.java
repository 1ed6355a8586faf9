/*
 * Public contract for the live chat room IM: a caller initialises it with a Context, joins a room
 * with join data and a callback, sends requests or notifications, and registers listeners for
 * connection status and for parsed proto messages pushed by the server. In ImChatRoomService, init
 * must come before the join, send, leave, exit and connection calls, because they use the
 * connection that init creates. Register and unregister calls pair up, and release frees the
 * connection. A request reports a typed Message reply, while a notification reports only a
 * Boolean.
 */
package com.ximalaya.ting.android.liveim.lib;

import android.content.Context;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.liveim.lib.listener.ChatMessageObserver;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.listener.ChatRoomStatusListener;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;

import java.util.Map;

public interface ImChatRoomApi {

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 加入聊天室，包含两个参数一个为app传入的参数，一个为参数回调
     */
    void joinChatRoom(final ImJoinChatRoomData joinData, final JoinRoomCallback loginCallback);

    /**
     * 离开房间
     */
    void leaveChatRoom(long chatId);

    /**
     * 退出聊天室
     */
    void exitChatRoom(long chatId);

    /**
     * 发送IM业务消息
     */
    <T extends Message> void sendIMMessage(long key, Message k, IRequestResultCallBack<T> iRequestResultCallBack);

    /**
     * 发送IM业务消息
     */
    void sendIMNotify(long key, Message k, IRequestResultCallBack<Boolean> iRequestResultCallBack);

    /**
     * @return IM服务器是否连接成功
     */
    boolean isConnected();

    /**
     * 增加IM字节消息处理适配器
     */
    void addMsgParseAdapter(Map<String, BaseImMessageAdapter.AdapterEx> extraAdapters);

    /**
     * 注册IM连接的状态的接口
     */
    void registerChatRoomStatusListener(ChatRoomStatusListener listener);

    /**
     * 注销IM连接的状态的接口
     */
    void unregisterChatRoomStatusListener(ChatRoomStatusListener listener);

    /**
     * 注册监听服务器推送的解析完成的proto消息的类型
     */
    void registerGetNewProtoMsgListener(ChatMessageObserver listener);

    /**
     * 注销监听服务器推送的解析完成的proto消息的类型
     */
    void unregisterGetNewProtoMsgListener(ChatMessageObserver listener);

    /**
     * 设置logger
     */
    void setLogger(ImConnectLogger infoLogger);

    /**
     * 释放资源
     */
    void release();
}
