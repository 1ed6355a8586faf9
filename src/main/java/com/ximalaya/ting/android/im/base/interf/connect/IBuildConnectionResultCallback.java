package com.ximalaya.ting.android.im.base.interf.connect;

import com.squareup.wire.Message;

public interface IBuildConnectionResultCallback {
    /** message is the join answer of the server. */
    void onSuccess(Message message);

    void onFail(int errCode, String errMsg);
}
