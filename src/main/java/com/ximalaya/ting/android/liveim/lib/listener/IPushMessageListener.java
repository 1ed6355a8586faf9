package com.ximalaya.ting.android.liveim.lib.listener;

/**
 * Told of status changes the chat room pushes (status 5: the account joined on another device).
 */
public interface IPushMessageListener {
    void onRoomStatusChanged(long roomId, int status, String message);
}
