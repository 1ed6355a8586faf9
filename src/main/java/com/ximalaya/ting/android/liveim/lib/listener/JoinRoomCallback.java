/*
 * Told when joining succeeds, or given the failure code and message.
 */
package com.ximalaya.ting.android.liveim.lib.listener;

public interface JoinRoomCallback {
    void onSuccess();

    void onFail(int code, String errorMsg);
}
