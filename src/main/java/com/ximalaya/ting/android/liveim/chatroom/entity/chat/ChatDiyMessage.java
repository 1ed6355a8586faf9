package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;

/**
 * A message whose content the app defines itself.
 */
public class ChatDiyMessage extends ChatMessage {
}
