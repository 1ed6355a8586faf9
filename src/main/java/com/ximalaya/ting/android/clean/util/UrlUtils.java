/*
 * Builds and rewrites query strings by plain string concatenation: the appendParams overloads add
 * key=value pairs, and replaceParam rewrites the value of an existing parameter with a regular
 * expression.
 */
package com.ximalaya.ting.android.clean.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * URL 操作相关方法
 */
public class UrlUtils {

    /**
     * Treats the varargs as alternating keys and values, so ("u","a","1","b","2") becomes the map
     * {a=1, b=2}. The HashMap decides the output order, and a repeated key keeps its last value.
     * An odd count throws IllegalArgumentException.
     */
    public static String appendParams(String url, String... forms) {
        if (forms == null || forms.length == 0) {
            return url;
        } else if (forms.length % 2 == 0) {
            Map<String, String> tmpMap = new HashMap<>();
            for (int i = 0; i < forms.length - 1; i +=2) {
                tmpMap.put(forms[i], forms[i + 1]);
            }
            return appendParams(url, tmpMap);
        } else {
            throw new IllegalArgumentException("Do you miss a parameter in forms?");
        }
    }

    /**
     * Keeps list order and skips pairs whose value is null or the text "null", e.g.
     * [(a,1),(b,null),(c,3)] on "x" gives "x?a=1&c=3". Keys and values are appended exactly as
     * given.
     */
    public static String appendParams(String baseUrl, List<Pair<String, String>> params) {
        if (params != null && !params.isEmpty()) {
            if (!baseUrl.contains("?")) {
                baseUrl += "?";
            }
            StringBuilder builder = new StringBuilder(baseUrl);
            boolean isFirst = true;
            for (Pair<String, String> pair : params) {
                String key = pair.first;
                String value = pair.second;
                if (value == null || "null".equals(value)) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                    builder.append(key).append("=").append(value);
                } else {
                    builder.append("&").append(key).append("=").append(value);
                }
            }
            baseUrl = builder.toString();
        }
        return baseUrl;
    }

    /**
     * 为 url 附加上参数
     *
     * @param url    baseUrl
     * @param params 参数
     * @return 加上参数的 url
     */
    public static String appendParams(String url, Map<String, ?> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            if (!url.contains("?")) {
                builder.append("?");
            }
            boolean isFirst = true;
            for (String key : params.keySet()) {
                // String.valueOf turns a null map value into "null", so the string comparison
                // below is what skips it.
                String value = String.valueOf(params.get(key));
                if (value == null || "null".equals(value)) {
                    continue;
                }
                if (isFirst) {
                    builder.append(key).append("=").append(value);
                    isFirst = false;
                } else {
                    builder.append("&").append(key).append("=").append(value);
                }
            }
            url = builder.toString();
        }
        return url;
    }


    public static String replaceParam(String url, String key, String value) {
        // Any empty argument yields null rather than the original URL.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(url)) {
            return null;
        }
        // The lookbehind matches the key only at the start or right after ? or &, so replacing p
        // with 0 in "a?p=3&xp=5" gives "a?p=0&xp=5". Every matching occurrence is replaced, and a
        // URL without the key comes back unchanged.
        String pattern = "(?<=^|[?&])(" + key + "=[^&]*)";
        return url.replaceAll(pattern, key + "=" + value);
    }
}
