/*
 * Declares the callback that reports whether writing a frame finished or failed.
 */
package com.ximalaya.ting.android.im.base.model;

public class SendDataMsgWrapper {
    public interface IWriteByteMsgCallback {
        void onSuccess();

        void onFail(int errCode, String reason);
    }
}
