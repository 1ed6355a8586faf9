/*
 * Chat-service contract for callers: connection check, join-status and typed message listener
 * registration, and the send cooldown plus last word-message send time.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.lib.listener.JoinStatusListener;

public interface IBaseChatService<T> {

    boolean isConnected();

    void registerJoinStatusListener(JoinStatusListener listener);

    void unregisterJoinChatStatusListener(JoinStatusListener listener);

    void registerChatMessageListener(T listener);

    void unregisterChatMessageListener(T listener);

    int getSendMessageCdInSecond();

    long getLastSendWordMessageTimeInMillis();
}
