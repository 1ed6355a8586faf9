/*
 * A picture message this user sends; its send state starts at 0, STATE_SENDING, until updateState
 * changes it.
 */
package com.ximalaya.ting.android.liveim.chatroom.message;

import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatMediaMessage;

public class SendPicMessage extends ChatMediaMessage implements ISendStateMessage {
    private int mSendState;

    @Override
    public void updateState(int state) {
        mSendState = state;
    }

    @Override
    public int getSendState() {
        return mSendState;
    }
}
