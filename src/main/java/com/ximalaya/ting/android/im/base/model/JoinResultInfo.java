package com.ximalaya.ting.android.im.base.model;

import com.squareup.wire.Message;

/**
 * Outcome of the join on a fresh socket: 0 joined, below 0 local failure, above 0 refused by the server.
 */
public class JoinResultInfo {
    public int resultCode;
    public String reason;
    public Message resultRspMsg;

    public JoinResultInfo(int resultCode, String reason, Message resultRspMsg) {
        this.resultCode = resultCode;
        this.reason = reason;
        this.resultRspMsg = resultRspMsg;
    }
}
