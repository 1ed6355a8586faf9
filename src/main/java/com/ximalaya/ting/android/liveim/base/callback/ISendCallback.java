/*
 * Outcome of sending a message: success, or a code and message.
 */
package com.ximalaya.ting.android.liveim.base.callback;

public interface ISendCallback {
    void onSendSuccess();

    void onSendError(int code, String message);
}
