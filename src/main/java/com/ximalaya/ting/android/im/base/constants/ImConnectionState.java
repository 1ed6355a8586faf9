/*
 * Int codes for connection states, equal to the values carried by IMConnectionStatus, plus a
 * lookup from a code to its enum constant.
 */
package com.ximalaya.ting.android.im.base.constants;

/**
 * Status codes of a socket connection and their enum form.
 */
public class ImConnectionState {
    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECTED_BACKGROUND = 3;
    public static final int DISCONNECTED = 4;
    public static final int KICK_OUT = 5;
    public static final int NO_NETWORK = 6;
    public static final int TOKEN_INCORRECT = 7;

    public static IMConnectionStatus getEnumByStatusCode(int statusCode) {
        // Linear scan over the enum values, where the first equal code wins. An unknown code such
        // as 99 falls back to IM_IDLE, never null.
        for (IMConnectionStatus status : IMConnectionStatus.values()) {
            if (status.getValue() == statusCode) {
                return status;
            }
        }
        return IMConnectionStatus.IM_IDLE;
    }
}
