package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

/**
 * Holds the ThirdPartyConfig set by the application. Until init runs every getter answers null.
 */
public class AppConfig {
    private static volatile ThirdPartyConfig config;

    public static void init(ThirdPartyConfig thirdPartyConfig) {
        config = thirdPartyConfig;
    }

    public static ThirdPartyConfig getConfig() {
        return config;
    }

    public static String getWxAppId() {
        return config != null ? config.getAppId() : null;
    }

    public static String getKey() {
        return config != null ? config.getAppKey() : null;
    }

    public static String getSecret() {
        return config != null ? config.getAppSecret() : null;
    }
}
