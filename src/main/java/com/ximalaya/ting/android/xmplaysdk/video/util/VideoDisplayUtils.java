/*
 * Converts dp to pixels for the player's views, rounding to the nearest pixel; for example, 10 dp
 * at density 1.5 gives 15 px.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;

/**
 * Display sizes for the player's views.
 */
public final class VideoDisplayUtils {
    private VideoDisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
