/*
 * Static helpers that turn join data into what the connection layer needs: a signed RoomJoinReq
 * builder, an ImConnectionInputConfig listing server addresses, and a rule for merging connection
 * statuses. They hold no state.
 */
package com.ximalaya.ting.android.liveim.lib;

import RM.Base.ClientType;
import RM.XChat.RoomJoinReq;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.utils.base.ImBaseUtils;
import com.ximalaya.ting.android.live.lib.encipher.LiveEncryptUtil;
import com.ximalaya.ting.android.liveim.lib.model.ChatRoomLoginInfo;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;

import java.util.ArrayList;
import java.util.List;

public class ImRequestBuilder {

    public static Message.Builder buildJoinRequest(Context context, ImJoinChatRoomData joinData) {
        long uniqueId = ImBaseUtils.getMsgUniqueId();
        String nickName = joinData.nickname;
        // An empty nickname falls back to the user id in decimal, e.g. userId 42 gives "42"; the
        // other optional strings below fall back to empty text rather than null.
        if (TextUtils.isEmpty(nickName)) {
            nickName = "" + joinData.userId;
        }
        String deviceInfo = "";
        if (!TextUtils.isEmpty(joinData.version)) {
            deviceInfo = joinData.version;
        }
        String token = "";
        if (!TextUtils.isEmpty(joinData.token)) {
            token = joinData.token;
        }
        String deviceId = "";
        if (!TextUtils.isEmpty(joinData.deviceId)) {
            deviceId = joinData.deviceId;
        }
        String extend = "";
        if (!TextUtils.isEmpty(joinData.extend)) {
            extend = joinData.extend;
        }
        long userId = joinData.userId;
        long chatId = joinData.roomId;
        int appId = joinData.appId;
        int clientType = ClientType.CLIENT_TYPE_ANDROID.getValue();
        long timeStamp = joinData.timestamp;
        // The signed text is the five values joined with no separator, using roomId rather than
        // chatId. For example, userId 12, roomId 34, appId 5 and timestamp 99 give "12345", then
        // the Android client type value, then "99".
        String signInfo = "" + userId + chatId + appId + clientType + timeStamp;
        String clientSignKeyNative = LiveEncryptUtil.getInstance().getSignKeyNative(signInfo);

        Message.Builder walletbuilder = new RoomJoinReq.Builder()
                .roomId(joinData.roomId)
                .chatId(joinData.chatId)
                .userId(joinData.userId)
                .nickname(nickName)
                .appId(joinData.appId)
                .clientType(ClientType.CLIENT_TYPE_ANDROID.getValue())
                .deviceId(deviceId)
                .version(deviceInfo)
                .sdkVersion("1.1.6")
                .token(token)
                .timeStamp(joinData.timestamp)
                .uniqueId(uniqueId)
                .signKey(clientSignKeyNative)
                .isAnchorVisit(joinData.isAnchorVisitor)
                .playSource(joinData.playSource)
                .extend(extend);
        return walletbuilder;
    }

    public static ImConnectionInputConfig buildConnectionConfig(Context context, ImJoinChatRoomData joinData, List<ChatRoomLoginInfo.ConnectCsInfo> connectCsInfoList) {
        ImConnectionInputConfig config = new ImConnectionInputConfig();
        config.mUid = joinData.userId;
        config.mUserToken = "";
        config.mDeviceToken = ImBaseUtils.geDeviceInfo(context);
        config.mHostAddressList = new ArrayList<>();
        // One HostAddress per entry, in list order, with an empty third field; an empty list
        // yields no hosts and a null list throws.
        for (ChatRoomLoginInfo.ConnectCsInfo connectCsInfo : connectCsInfoList) {
            config.mHostAddressList.add(new HostAddress(connectCsInfo.ip, connectCsInfo.port, ""));
        }
        return config;
    }

    /**
     * Only a CONNECTED old status is replaced: old CONNECTED with new X gives X, while any other
     * old status is returned unchanged and the new one is ignored.
     */
    public static IMConnectionStatus resolveStatus(IMConnectionStatus oldStatus, IMConnectionStatus statusPair) {
        if (oldStatus == IMConnectionStatus.CONNECTED) {
            return statusPair;
        }
        return oldStatus;
    }
}
