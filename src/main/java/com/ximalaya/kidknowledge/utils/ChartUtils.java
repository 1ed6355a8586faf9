package com.ximalaya.kidknowledge.utils;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Sizes and colours for the chart views: dp conversions on the system density, colour strings parsed.
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp2px(dp));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static float dpToPxF(float dp) {
        return dp2px(dp);
    }

    public static float dpToPxF(int dp) {
        return dp2px((float) dp);
    }

    /** A colour string such as "#008fff"; an unreadable one gives transparent. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
