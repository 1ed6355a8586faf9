package com.ximalaya.ting.android.liveim.lib.model;

import java.util.List;

/**
 * Answer of the login-info request: the user and chat ids to join with, the server time the join
 * is signed with, and the control and push servers to connect to.
 */
public class ChatRoomLoginInfo {
    public long userId;
    public long chatId;
    public long timeStamp;
    public List<ConnectCsInfo> controlCsInfo;
    public List<ConnectCsInfo> pushCsInfo;

    public static class ConnectCsInfo {
        public String ip;
        public int port;

        @Override
        public String toString() {
            return ip + ":" + port;
        }
    }

    @Override
    public String toString() {
        return "ChatRoomLoginInfo{userId=" + userId + ", chatId=" + chatId + ", timeStamp=" + timeStamp
                + ", controlCsInfo=" + controlCsInfo + ", pushCsInfo=" + pushCsInfo + '}';
    }
}
