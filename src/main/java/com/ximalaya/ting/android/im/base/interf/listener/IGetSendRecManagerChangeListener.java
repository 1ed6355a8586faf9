/*
 * Listener for send and receive events: timeouts, requests to write a message to the connection
 * with a write callback, and pushed messages. Error and APM uploads come from its parent.
 */
package com.ximalaya.ting.android.im.base.interf.listener;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;

public interface IGetSendRecManagerChangeListener extends IIMErrUploadListener {
    void onGetSendTimeOut();

    void onGetWriteByteMsgToConn(Message message, SendDataMsgWrapper.IWriteByteMsgCallback callback);

    void onReceivePushMessage(Message message, String messageName);
}
