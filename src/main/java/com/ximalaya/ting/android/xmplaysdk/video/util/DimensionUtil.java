package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;

/**
 * dp to pixel conversion for the player's views.
 */
public final class DimensionUtil {
    private DimensionUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
