/*
 * Receives each undecoded ByteDataMessage, a proto name with its bytes.
 */
package com.ximalaya.ting.android.im.base.interf.connect;

import com.ximalaya.ting.android.im.base.model.ByteDataMessage;

public interface IReceiveByteMsgCallback {
    void onReceiveByteMsg(ByteDataMessage byteDataMessage);
}
