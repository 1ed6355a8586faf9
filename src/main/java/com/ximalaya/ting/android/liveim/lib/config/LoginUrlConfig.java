package com.ximalaya.ting.android.liveim.lib.config;

/**
 * Where the login info of a chat room is asked for: the main URL, and the reserve tried when the
 * main one fails.
 */
public class LoginUrlConfig {
    private static volatile String sLoginUrl;
    private static volatile String sReserveLoginUrl;

    public static void setLoginUrl(String mainUrl, String reserveUrl) {
        sLoginUrl = mainUrl;
        sReserveLoginUrl = reserveUrl;
    }

    public static String getLoginUrl() {
        return sLoginUrl;
    }

    public static String getReserveLoginUrl() {
        return sReserveLoginUrl;
    }
}
