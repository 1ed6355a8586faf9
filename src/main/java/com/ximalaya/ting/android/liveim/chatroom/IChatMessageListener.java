/*
 * Receives typed chat-room pushes; ChatRoomService.dispatchMessage calls exactly one of these
 * methods per message, chosen by whether it is a ChatMessage, CustomMessage or CacheMessage.
 */
package com.ximalaya.ting.android.liveim.chatroom;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.lib.listener.ChatMessageObserver;

public interface IChatMessageListener extends ChatMessageObserver {

    void onChatMessage(ChatMessage msg);

    void onCustomMessage(CustomMessage msg);

    void onCacheMessage(CacheMessage message);
}
