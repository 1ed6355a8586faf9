/*
 * Keeps a static list of URL fragments whose status-500 responses should not be retried. It is
 * shared process-wide through static members.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发生500错误时不需要重试的url列表
 */
public class InterceptorRequestRetryUrlIgnoreList {
    public static List<String> RETRY_URL_IGNORE_LIST = new ArrayList<>();

    /**
     * Entries are matched as substrings of a URL, and duplicates are kept.
     */
    public static void addUrl(String host){
        RETRY_URL_IGNORE_LIST.add(host);
    }

    /**
     * True only for status 500 when url contains any listed entry as a substring.
     */
    public static boolean isUrlShouldIgnoreRetry(int code, String url){
        boolean ignoreRetry = false;
        // Any other status, or a null or empty url, returns false without scanning.
        if(code == 500 && !TextUtils.isEmpty(url)){
            for (String host : RETRY_URL_IGNORE_LIST){
                if(url.contains(host)){
                    ignoreRetry = true;
                    break;
                }
            }
        }
        return ignoreRetry;
    }
}
