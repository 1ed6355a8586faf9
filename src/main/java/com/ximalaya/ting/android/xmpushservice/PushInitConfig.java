/*
 * Plain holder for push setup: device and app identity, push keys and secrets, the user id and the
 * environment, all read through XmPushManager.
 */
package com.ximalaya.ting.android.xmpushservice;

public class PushInitConfig {
    public String deviceBrand;
    public String appVersion;
    public String packageName;
    public String deviceToken;
    public boolean isDebug;
    public String manufacturer;
    /** 1 online, 2 test. */
    public int environment = 1;
    /**
     * setConfig copies this value into XmPushManager as the starting uid.
     */
    public long uid;
    public String pushAppKey;
    public String pushAppSecret;
    public long appId;
    public String appKey;
}
