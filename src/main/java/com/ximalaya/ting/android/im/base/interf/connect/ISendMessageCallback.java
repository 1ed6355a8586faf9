/*
 * Reports the outcome of a send, tagged with the request token that identifies it.
 */
package com.ximalaya.ting.android.im.base.interf.connect;

public interface ISendMessageCallback<K> {
    void onSuccess(long requestToken, K responseMessage, int requestCode);

    void onFail(long requestToken, int failCode, String failResult);
}
