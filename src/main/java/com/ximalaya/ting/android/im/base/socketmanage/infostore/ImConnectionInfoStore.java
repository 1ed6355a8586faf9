/*
 * Keeps the changing state of one connection. updateConfig overwrites the user, tokens and host
 * list from an input config, while setters record the host in use and the last one that succeeded.
 * No field is volatile or guarded by a lock.
 */
package com.ximalaya.ting.android.im.base.socketmanage.infostore;

import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What one connection knows: its name, user, servers to try, the one in use and the last that worked.
 */
public class ImConnectionInfoStore {
    private final String mConnectionName;
    private long mUid;
    private String mUserToken;
    private String mDeviceToken;
    /**
     * Starts empty, not null; setHostAddressList can still put in whatever list it is given.
     */
    private List<HostAddress> mHostAddressList = new ArrayList<>();
    private HostAddress mUsedHostAddress;
    private HostAddress mLastSuccessIpHost;

    public ImConnectionInfoStore(String connectionName) {
        mConnectionName = connectionName;
    }

    /**
     * A null config changes nothing.
     */
    public void updateConfig(ImConnectionInputConfig config) {
        if (config == null) {
            return;
        }
        // The used and last-successful hosts are not reset here, so they survive a config change.
        mUid = config.mUid;
        mUserToken = config.mUserToken;
        mDeviceToken = config.mDeviceToken;
        // The host list is copied, so later changes to the config's list don't reach the store; a
        // null list becomes an empty one.
        mHostAddressList = config.mHostAddressList != null ? new ArrayList<>(config.mHostAddressList) : new ArrayList<HostAddress>();
    }

    public String getConnectionName() {
        return mConnectionName;
    }

    public long getUid() {
        return mUid;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public List<HostAddress> getHostAddressList() {
        return mHostAddressList;
    }

    /**
     * Stores the list as given, without copying; SocketConnManager puts its filtered list here.
     */
    public void setHostAddressList(List<HostAddress> hostAddressList) {
        mHostAddressList = hostAddressList;
    }

    public void setUsedHostAddress(HostAddress hostAddress) {
        mUsedHostAddress = hostAddress;
    }

    /**
     * Null until a host is set as used; the port below is 0 in the same case.
     */
    public String getCurrentHost() {
        return mUsedHostAddress != null ? mUsedHostAddress.getHost() : null;
    }

    public int getCurrentPort() {
        return mUsedHostAddress != null ? mUsedHostAddress.getPort() : 0;
    }

    public HostAddress getLastSuccessIpHost() {
        return mLastSuccessIpHost;
    }

    public void setLastSuccessIpHost(HostAddress hostAddress) {
        mLastSuccessIpHost = hostAddress;
    }
}
