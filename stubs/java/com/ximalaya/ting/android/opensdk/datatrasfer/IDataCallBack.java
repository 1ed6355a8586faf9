// Stand-in for the player SDK's IDataCallBack (outside code, not served): a result or an error code.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
