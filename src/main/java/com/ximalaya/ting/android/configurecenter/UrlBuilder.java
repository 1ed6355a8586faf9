/*
 * Builds endpoint URLs for the configuration services on a base that getBaseUrl chooses on each
 * call. A local server address reported by ServerEnvironment wins; otherwise ConfigCenter's
 * priority picks the test, UAT or production base.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.kidknowledge.network.ServerEnvironment;
import java.util.Map;

/**
 * 根据服务器不同，配置不同的URL base
 */
class UrlBuilder {

    private static final String UAT_BASE_URL = "https://mobile.uat.service.example/";
    private static final String TEST_BASE_URL = "https://mobile.test.service.example/";

    private static final String PROD_BASE_URL = "https://mobile.service.example/";


    static String getFootballSyncUrl() {
        return getBaseUrl() + "football-portal/sync2/batch";
    }

    /**
     * Parameters are appended in map iteration order without encoding, and the trailing & is cut
     * off. For example, params {a=1} give the path followed by ?a=1, while null or empty params
     * leave the bare path.
     */
    static String getFootballDiffUrl(Map<String, String> params) {
        String url = getBaseUrl() + "football-portal/diff3/batch";
        if (params != null && params.size() > 0) {
            url += "?";
            for (Map.Entry<String, String> param : params.entrySet()) {
                url = url + param.getKey() + "=" + param.getValue() + "&";
            }
        }
        return url.endsWith("&") ? url.substring(0, url.length() - 1) : url;
    }


    static String getAbTestPickOffUrl() {
        return getBaseUrl() + "abtest-portal/pickOff";
    }

    static String getAbTestDiffUrl() {
        return getBaseUrl() + "abtest-portal/diff";
    }

    static String getAbTestSyncUrl(Map<String, String> params) {
        // The current time in milliseconds is a path segment, so each call yields a distinct URL.
        // Parameters are appended as in getFootballDiffUrl.
        String url = getBaseUrl() + "abtest-portal/sync/" + System.currentTimeMillis();
        if (params != null && params.size() > 0) {
            url = url + "?";
            for (Map.Entry<String, String> param : params.entrySet()) {
                url = url + param.getKey() + "=" + param.getValue() + "&";
            }
            if (url.endsWith("&")){
                url = url.substring(0, url.length() - 1);
            }
        }

        return url;
    }

    static String getFacemaskFeaturesUrl() {
        return getBaseUrl() + "facemask-portal/profile/features/" + System.currentTimeMillis();
    }

    private static String getBaseUrl() {
        // A local server address overrides the priority check, and a slash is appended to it.
        if (ServerEnvironment.localServer() != null) {
            return ServerEnvironment.localServer() + "/";
        }
        // Priority 4 selects the test base and 6 the UAT base; any other value, including the
        // default 1, selects production.
        if (ConfigCenter.getInstance().getPriority() == 4) {
            return TEST_BASE_URL;
        }
        else if (ConfigCenter.getInstance().getPriority() == 6) {
            return UAT_BASE_URL;
        } else {
            return PROD_BASE_URL;
        }
    }


}
