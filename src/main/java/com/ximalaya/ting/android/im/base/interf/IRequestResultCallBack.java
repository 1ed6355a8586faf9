/*
 * Typed result callback: onSuccess with the result, or onFail with code and text.
 */
package com.ximalaya.ting.android.im.base.interf;

public interface IRequestResultCallBack<T> {
    void onSuccess(T result);

    void onFail(int errCode, String errMsg);
}
