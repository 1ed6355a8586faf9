package com.ximalaya.ting.android.im.base.model;

import com.squareup.wire.Message;

import java.util.List;

/**
 * What a connection needs to connect and join: user, servers to try, and the join request.
 */
public class ImConnectionInputConfig {
    public long mUid;
    public String mUserToken;
    public String mDeviceToken;
    public List<HostAddress> mHostAddressList;
    public Message.Builder mJoinRequestMsgBuilder;
}
