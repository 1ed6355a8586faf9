/*
 * Combines the message-filter and new-protobuf-message listener roles into one type that a chat
 * service implements.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.lib.listener.ChatMessageFilter;
import com.ximalaya.ting.android.liveim.lib.listener.NewProtoMessageListener;

public interface IChatMessageFilterListener extends ChatMessageFilter, NewProtoMessageListener {
}
