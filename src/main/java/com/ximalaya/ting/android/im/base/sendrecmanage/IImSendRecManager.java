/*
 * Contract for the layer above the socket: it sends requests with a per-message id and a callback,
 * takes incoming frames and connection state changes, and reports to its own listeners. stop and
 * release end it.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.ISendMessageCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSendRecManagerChangeListener;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;

public interface IImSendRecManager {
    void sendImRequestMessage(long msgUniqueId, Message pbReqMsg, boolean needConfirm, ISendMessageCallback sendMessageCallback);

    void onReceiveByteMsg(ByteDataMessage byteDataMessage);

    void onConnStateChanged(int connChangeState, String errMsg);

    void addManagerChangeListener(IGetSendRecManagerChangeListener listener);

    void removeManagerChangeListener(IGetSendRecManagerChangeListener listener);

    void stop();

    void release();
}
