/*
 * Room connection state codes paired with their display texts: not logged in, logging in,
 * connected, disconnected, logged in on another device, no network, wrong login token, user
 * frozen. Code 3 is unused.
 */
package com.ximalaya.ting.android.liveim.base;

public interface IXmLiveRoomConnectState {

    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;
    int STATE_DISCONNECT = 4;
    int STATE_KICK_OUT = 5;
    int STATE_NO_NETWORK = 6;
    int STATE_TOKEN_WRONG = 7;
    /**
     * XmLiveConnectManager's table has no entry producing this code.
     */
    int STATE_USER_BLOCKED = 8;

    String STATE_IDLE_MSG = "未登录";
    String STATE_CONNECTING_MSG = "登录中";
    String STATE_CONNECTED_MSG = "已连接";
    String STATE_DISCONNECT_MSG = "已断开";
    String STATE_KICK_OUT_MSG = "账号在其它设备登录";
    String STATE_NO_NETWORK_MSG = "无网络连接";
    String STATE_TOKEN_WRONG_MSG = "登录token错误";
    String STATE_USER_BLOCKED_MSG = "用户被冻结";
}
