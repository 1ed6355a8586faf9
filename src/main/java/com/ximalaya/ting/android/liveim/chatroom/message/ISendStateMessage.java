package com.ximalaya.ting.android.liveim.chatroom.message;

/**
 * A message this user sends, with its send state: 0 sending, 1 sent, 2 failed.
 */
public interface ISendStateMessage {
    int STATE_SENDING = 0;
    int STATE_SENT = 1;
    int STATE_FAILED = 2;

    void updateState(int state);

    int getSendState();
}
