package com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.model.JoinResultInfo;

import java.io.IOException;

/**
 * Builds the join request written first on a new socket, and reads the join answer.
 */
public abstract class BaseJoinMsgHandler {
    protected Message.Builder mJoinRequestMsgBuilder;

    public void setJoinRequestMsgBuilder(Message.Builder builder) {
        mJoinRequestMsgBuilder = builder;
    }

    public Message.Builder getJoinRequestMsgBuilder() {
        return mJoinRequestMsgBuilder;
    }

    /** The host may carry its own token; the request takes it before being written. */
    public abstract void updateJoinReqToken(String token);

    public abstract String getJoinRspName();

    public abstract JoinResultInfo getJoinResultFrom(String name, byte[] content) throws IOException;
}
