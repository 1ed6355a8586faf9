/*
 * Sends protobuf messages to a chat room; the message form's callback is typed by a Message
 * subtype, the notify form's by Boolean.
 */
package com.ximalaya.ting.android.liveim.base;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;

public interface ISendMessageService{

    <T extends Message> void sendIMMessage(long chatRoomId, Message message, IRequestResultCallBack<T> callback);

    void sendIMNotify(long roomId, Message message, IRequestResultCallBack<Boolean> callBack);
}
