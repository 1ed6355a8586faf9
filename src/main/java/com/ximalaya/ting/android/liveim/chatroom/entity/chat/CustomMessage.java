package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

import com.ximalaya.ting.android.liveim.entity.ImMessage;

/**
 * A business message of the room; content is the text the business defines (JSON here).
 */
public class CustomMessage extends ImMessage {
    public int type;
    public String content;
}
