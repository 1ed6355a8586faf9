package com.ximalaya.ting.android.hybridview.core.util;

import android.text.TextUtils;

/**
 * Checks a script handed to the page as a "javascript:" URL before it is run.
 */
public class JsUrlHelper {

    public static final int STATUS_OK = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_NOT_SCRIPT = 2;

    /**
     * 0 when the URL is "javascript:" followed by a script, otherwise why it is not one.
     */
    public static int getStatus(String jsUrl) {
        if (TextUtils.isEmpty(jsUrl)) {
            return STATUS_EMPTY;
        }
        String trimmed = jsUrl.trim();
        if (!trimmed.regionMatches(true, 0, "javascript:", 0, "javascript:".length())) {
            return STATUS_NOT_SCRIPT;
        }
        return trimmed.length() > "javascript:".length() ? STATUS_OK : STATUS_EMPTY;
    }
}
