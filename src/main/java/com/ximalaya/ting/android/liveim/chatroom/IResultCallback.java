/*
 * Delivers one asynchronous result, or an error code with a message.
 */
package com.ximalaya.ting.android.liveim.chatroom;

public interface IResultCallback<T> {

    void onResult(T result);

    void onError(int code, String error);

}
