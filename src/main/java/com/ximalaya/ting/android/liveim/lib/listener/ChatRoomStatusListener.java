/*
 * Receives a chat room's status code and message, keyed by room id.
 */
package com.ximalaya.ting.android.liveim.lib.listener;

public interface ChatRoomStatusListener {
    void onGetChatRoomStatus(long chatRoomId, int status, String msg);
}
