/*
 * Receives a list of proto chat messages, or an error code and message.
 */
package com.ximalaya.ting.android.liveim.lib.callback;

import RM.XChat.ChatMsg;

import java.util.List;

public interface ChatRoomMessageCallback {
    void onSuccess(List<ChatMsg> chatMsg);

    void onFail(int errorCode, String errorMessage);
}
