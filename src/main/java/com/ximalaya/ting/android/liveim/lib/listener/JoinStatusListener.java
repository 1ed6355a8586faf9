/*
 * Receives changes of a room's join status with a message.
 */
package com.ximalaya.ting.android.liveim.lib.listener;

public interface JoinStatusListener {
    void onJoinStatusChanged(long chatRoomId, int status, String msg);
}
