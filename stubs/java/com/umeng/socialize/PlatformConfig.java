package com.umeng.socialize;

/** Stands in for Umeng share's platform keys (not served): keeps the WeChat app id shares are sent under. */
public class PlatformConfig {
    private static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setDing(String appKey) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static String getWeixinAppId() {
        return weixinAppId;
    }
}
