/*
 * Adapts the base join handler to chat rooms: a non-empty token is written into the RoomJoinReq
 * builder, the answer is recognised by RoomJoinRsp's class name, and its bytes are decoded into a
 * JoinResultInfo.
 */
package com.ximalaya.ting.android.liveim.lib.handler;

import RM.XChat.RoomJoinReq;
import RM.XChat.RoomJoinRsp;

import android.text.TextUtils;

import com.ximalaya.ting.android.im.base.model.JoinResultInfo;
import com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess.BaseJoinMsgHandler;

import java.io.IOException;

/**
 * Joins a chat room on a new socket with RoomJoinReq and reads RoomJoinRsp.
 */
public class ChatRoomMessageHandler extends BaseJoinMsgHandler {

    @Override
    public void updateJoinReqToken(String token) {
        // An empty token, or a builder of another type, leaves the request unchanged.
        if (!TextUtils.isEmpty(token) && mJoinRequestMsgBuilder instanceof RoomJoinReq.Builder) {
            ((RoomJoinReq.Builder) mJoinRequestMsgBuilder).token(token);
        }
    }

    @Override
    public String getJoinRspName() {
        return RoomJoinRsp.class.getName();
    }

    @Override
    public JoinResultInfo getJoinResultFrom(String name, byte[] content) throws IOException {
        RoomJoinRsp rsp = RoomJoinRsp.ADAPTER.decode(content);
        // A response without a result code gets -1 instead of failing when the null is unboxed.
        int resultCode = rsp.resultCode != null ? rsp.resultCode : -1;
        return new JoinResultInfo(resultCode, rsp.reason, rsp);
    }
}
