package com.ximalaya.kidknowledge.config;

public class KidConstants {

    /** Pages bundled in the app's assets. */
    public static final String LOCAL_HTML_URL = "file:///android_asset/";

    public static final String URL_USER_FEEDBACK = AppConstants.FEEDBACK_URL;
}
