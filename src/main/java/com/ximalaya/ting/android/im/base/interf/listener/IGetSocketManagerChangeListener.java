/*
 * Listener for socket-level events: status changes as int codes, raw incoming frames and
 * connection breaks, plus the error and APM uploads it inherits.
 */
package com.ximalaya.ting.android.im.base.interf.listener;

import com.ximalaya.ting.android.im.base.model.ByteDataMessage;

public interface IGetSocketManagerChangeListener extends IIMErrUploadListener {
    void onConnStatusChanged(int statusCode, String statusMessage);

    void onReceiveByteMsg(ByteDataMessage byteDataMsg);

    void onCatchIMConnectionBreak(int type, boolean isNeedReLogin, String breakReason);
}
