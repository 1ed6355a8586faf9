package com.ximalaya.ting.android.liveim.chatroom.entity.base;

import com.ximalaya.ting.android.liveim.entity.ImMessage;

import java.util.List;

/**
 * Messages the server kept for the room and sends together, oldest first.
 */
public class CacheMessage extends ImMessage {
    public List<ChatMessage> mCacheMessages;
}
