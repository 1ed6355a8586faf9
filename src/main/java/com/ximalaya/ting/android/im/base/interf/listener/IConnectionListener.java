package com.ximalaya.ting.android.im.base.interf.listener;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;

public interface IConnectionListener {
    void onConnectionStatusChange(IMConnectionStatus status, String message);

    /** isNeedReLogin is false when the server kicked the user out. */
    void onCatchIMConnectionBreak(int type, boolean isNeedReLogin, String reason);

    void onRequestNewLogin();

    void onReceiveMessages(Message message, String messageName);
}
