package com.ximalaya.ting.android.im.base.model;

/**
 * Tuning of one connection. Heartbeat intervals in milliseconds, in front and in background.
 */
public class IMCoreParams {
    public int mHbFrontInterval = 30 * 1000;
    public int mHbBackInterval = 60 * 1000;
    public int mConnectTimeout = 5000;
}
