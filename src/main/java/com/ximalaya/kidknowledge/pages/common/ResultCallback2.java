/*
 * Reports one outcome, either a typed result or an integer code with a message.
 */
package com.ximalaya.kidknowledge.pages.common;

public interface ResultCallback2<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
