package com.ximalaya.kidknowledge.utils;

import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.ServerEnvironment;

/**
 * Addresses of the collectors the app uploads to, on the production or the test servers as
 * AppConstants.ENABLED says, or on the local server the environment switch names.
 */
public class UrlConfigManager {
    private static final UrlConfigManager INSTANCE = new UrlConfigManager();

    private static final String UPLOAD_PATH = "/xdcs/error/upload";

    public static UrlConfigManager getInstance() {
        return INSTANCE;
    }

    public String getUploadUrl() {
        String local = ServerEnvironment.localServer();
        return (local != null ? local : AppConstants.ENABLED ? "https://www.learnhub.example" : "http://www.test.learnhub.example") + UPLOAD_PATH;
    }
}
