package com.ximalaya.ting.android.liveim.lib.listener;

import com.squareup.wire.Message;

public interface ChatMessageObserver {
    /** A message pushed by the server, already decoded; messageName is its proto name. */
    void onGetPushChatMsg(Message message, String messageName);
}
