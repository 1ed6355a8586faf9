package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;

import java.util.List;

public class HistoryMsg {
    public int resultCode;
    public String reason;
    /** Oldest first; null when there is none. */
    public List<ChatMessage> historyMsg;
}
