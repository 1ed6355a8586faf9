package com.ximalaya.kidknowledge.utils;

import com.ximalaya.kidknowledge.config.AppConstants;

/**
 * Addresses of the collectors the app uploads to, on the production or the test servers as
 * AppConstants.ENABLED says.
 */
public class UrlConfigManager {
    private static final UrlConfigManager INSTANCE = new UrlConfigManager();

    private static final String UPLOAD_PATH = "/xdcs/error/upload";

    public static UrlConfigManager getInstance() {
        return INSTANCE;
    }

    public String getUploadUrl() {
        return (AppConstants.ENABLED ? "https://www.learnhub.example" : "http://www.test.learnhub.example") + UPLOAD_PATH;
    }
}
