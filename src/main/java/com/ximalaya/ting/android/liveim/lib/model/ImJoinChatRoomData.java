package com.ximalaya.ting.android.liveim.lib.model;

/**
 * Who joins which room; chatId, userId and timestamp are updated from the login info.
 */
public class ImJoinChatRoomData {
    public int appId;
    public long roomId;
    public long chatId;
    public long userId;
    public String token;
    public String nickname;
    public String version;
    public long timestamp;
    public boolean isAnchorVisitor;
    public int playSource;
    public String deviceId;
    public String extend;

    @Override
    public String toString() {
        return "ImJoinChatRoomData{appId=" + appId + ", roomId=" + roomId + ", chatId=" + chatId
                + ", userId=" + userId + ", nickname='" + nickname + "', timestamp=" + timestamp + '}';
    }
}
