/*
 * Contract between the chat room service and its connection layer. The service supplies join data,
 * a join callback and parse adapters, and sends requests and notifications per room. It subscribes
 * through ConnectionListener to hear pushed messages and login status changes. LiveConnection is
 * the implementation the service creates.
 */
package com.ximalaya.ting.android.liveim.lib;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;

import java.util.Map;

public interface ImLiveConnectionApi {

    /**
     * Callbacks the connection raises toward its owner; ImChatRoomService passes messages and
     * status changes on to its own listeners.
     */
    interface ConnectionListener {

        /**
         * 处理异步获取到的新消息
         */
        void handleGetNewChatRoomMsg(Message message, String messageName);

        /**
         * 登录IM的状态变化
         */
        void onLoginStatusChanged(long roomId, IMConnectionStatus status, String statusDesc);

        /**
         * 登录IM失败
         */
        void onLoginFail();
    }

    /**
     * 设置加入直播间参数
     */
    void setJoinData(ImJoinChatRoomData joinData);

    /**
     * 设置回调
     */
    void setConnectCallback(JoinRoomCallback callback);

    /**
     * 设置消息解析适配器
     */
    void setMsgParseAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapters);

    /**
     * ImChatRoomService calls this from exitChatRoom and then forgets its join data.
     */
    void closeConnection();

    /**
     * While this is true, joinChatRoom returns without replacing the join data or callback.
     */
    boolean isLoggingIn();

    boolean isConnected();

    void release();

    /**
     * 监听状态变化
     */
    void addConnectionListener(ConnectionListener listener);

    /**
     * 取消监听状态变化
     */
    void removeConnectionListener(ConnectionListener listener);

    /**
     * 发送通知
     */
    void sendNotify(long roomId, Message message, IRequestResultCallBack<Boolean> callback);

    /**
     * 发送请求
     */
    <T extends Message, K extends Message> void sendRequest(long roomId, T k, IRequestResultCallBack<K> iIMRequestCallBack);

    /**
     * 离开房间
     */
    void leaveRoom(long roomId);
}
