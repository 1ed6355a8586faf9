package com.ximalaya.ting.android.kidknowledge.account.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds the AccountConfig that AccountManager.init was given, for the account module's services
 * and login handlers.
 */
public class AccountInitializer {

    private static AccountConfig config;

    public static void init(AccountConfig accountConfig) {
        config = accountConfig;
    }

    public static Context getContext() {
        return config.application;
    }

    public static String getAppId() {
        return config.appId;
    }

    /**
     * The key the saved account is encrypted with: the client secret when one is configured, else
     * the app id.
     */
    public static String getEncryptKey() {
        return TextUtils.isEmpty(config.clientSecret) ? config.appId : config.clientSecret;
    }

}
