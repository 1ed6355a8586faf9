/*
 * Service that owns the connection manager. It adds join, leave, release and logging, plus a
 * callback queue for clients that bind before the manager exists; sending comes from
 * ISendMessageService.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.lib.ChatConnectManager;
import com.ximalaya.ting.android.liveim.lib.ImConnectLogger;

public interface IConnectManagerService extends IClientService, ISendMessageService {
    void addConnectionCreateCallback(IConnectionCreateCallback callback);

    ChatConnectManager getConnectManager();

    void joinChatRoom(JoinChatRoomConfig joinChatRoomData, IJoinChatRoomCallback callback);

    void release();

    void setLogger(ImConnectLogger logger);

    void leaveChatRoom(long chatRoomId);
}
