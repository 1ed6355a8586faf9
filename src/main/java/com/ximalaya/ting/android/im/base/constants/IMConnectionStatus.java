/*
 * Connection states, each pairing a numeric code with display text; ImConnectionState maps a code
 * back to its constant.
 */
package com.ximalaya.ting.android.im.base.constants;

/**
 * State of one IM connection, with the code and text reported to listeners.
 */
public enum IMConnectionStatus {
    IM_IDLE(0, "未登录"),
    CONNECTING(1, "登录中"),
    CONNECTED(2, "已连接"),
    /**
     * Same text as CONNECTED, so only the code tells the two apart.
     */
    CONNECTED_BACKGROUND(3, "已连接"),
    DISCONNECTED(4, "已断开"),
    KICK_OUT(5, "账号在其它设备登录"),
    NO_NETWORK(6, "无网络连接"),
    TOKEN_INCORRECT(7, "登录token错误"),
    USER_BLOCKED(8, "用户被冻结");

    private final int value;
    private final String message;

    IMConnectionStatus(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
