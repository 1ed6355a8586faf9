/*
 * Generic callback that delivers either a typed result or an integer error code with a message.
 */
package com.ximalaya.ting.android.hybridview;

public interface TypedCallback<T> {

    void onSuccess(T data);

    void onError(int code, String error);

}
