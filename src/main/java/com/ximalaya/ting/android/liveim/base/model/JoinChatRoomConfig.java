/*
 * Holds the settings for joining a chat room: app, room, user, token, nickname, device, version
 * and an extension string. The caller fills them in as public fields. ChatRoomService keeps the
 * config passed to joinChatRoom and uses its userId to filter out incoming messages.
 */
package com.ximalaya.ting.android.liveim.base.model;

import androidx.annotation.NonNull;

public class JoinChatRoomConfig {

    public int appId;
    /**
     * 房间Id
     */
    public long roomId;
    public String token;
    /**
     * 用户昵称
     */
    public String nickname;

    /**
     * 用户ID
     */
    public long userId;

    public boolean isAnchorVisitor;

    public int playSource;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 扩展字段
     */
    public String extend;
    /**
     * 版本信息
     */
    public String version;

    @NonNull
    @Override
    public String toString() {
        // Builds a debug string. deviceId is printed without quotes, unlike the other string
        // fields, and a null string prints as null.
        return "JoinChatRoomConfig{" +
                "appId=" + appId +
                ", roomId=" + roomId +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userId=" + userId +
                ", isAnchorVisitor=" + isAnchorVisitor +
                ", playSource=" + playSource +
                ", deviceId=" + deviceId +
                ", version='" + version + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
