/*
 * Outcome of joining a chat room: success, or a code and message.
 */
package com.ximalaya.ting.android.liveim.base.callback;

public interface IJoinChatRoomCallback {
    void onJoinSuccess();

    void onJoinError(int code, String message);
}
