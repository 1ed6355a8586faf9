/*
 * A text chat message, adding no members to ChatMessage.
 */
package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;

public class ChatTextMessage extends ChatMessage {
}
