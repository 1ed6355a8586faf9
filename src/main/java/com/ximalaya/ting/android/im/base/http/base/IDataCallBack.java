/*
 * Receives one typed result through onSuccess, or a failure code and message.
 */
package com.ximalaya.ting.android.im.base.http.base;

public interface IDataCallBack<T> {
    void onSuccess(T data);

    void onError(int code, String message);
}
