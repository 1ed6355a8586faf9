package com.ximalaya.kidknowledge.config;

import android.content.res.Resources;

import com.ximalaya.kidknowledge.BuildConfig;

/**
 * Build-wide switches. ENABLED selects the release servers over the test servers.
 */
public class AppConstants {
    public static boolean ENABLED = true;

    /**
     * The live room in view; set by the chat screens from their intent (14 when none is given).
     */
    public static long DURATION_14 = 14;

    /**
     * 0 until the first-run guides are done; task messages arriving while it is 0 are dropped.
     */
    public static int SESSION_COUNT = 0;

    public static final String SERVER_ROOT = "https://www.learnhub.example/";
    public static final String REGISTER_AGREEMENT_URL = "https://m.learnhub.example/agreement/register";
    public static final String PRIVACY_AGREEMENT_URL = "file:///android_asset/user_private.html";
    public static final String FEEDBACK_URL = "https://m.learnhub.example/feedback";

    public static final String SEARCH_PREFS_NAME = "search";
    public static final String SEARCH_HISTORY_KEY = "search_history";
    public static final String SUBSCRIBE_COURSE_KEY = "subscribe_course";
    public static final String SUBSCRIBE_COURSE_SORT_KEY = "subscribe_course_sort_by_time";

    /**
     * 90 dp in pixels.
     */
    public static final int SIZE_90_DP = (int) (90 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

    /**
     * The push SDK's app id and key, from the build's credentials.
     */
    public static class AppInfo {
        public static String getAppId() {
            return BuildConfig.PUSH_CREDENTIALS.getId();
        }

        public static String getAppKey() {
            return BuildConfig.PUSH_CREDENTIALS.getKey();
        }
    }
}
