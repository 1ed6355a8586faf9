package com.ximalaya.ting.android.hybridview.util;

import android.text.TextUtils;

public class RequestUtil {

    /**
     * The key a page's url is authorised under: the url without its query and fragment.
     */
    public static String handle(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return url.substring(0, end);
    }
}
