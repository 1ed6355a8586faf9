package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;

/**
 * Units for the touch gestures on the player.
 */
public final class UnitUtils {
    private UnitUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A horizontal drag in pixels as a seek amount: its length in dp, so a 200 dp drag seeks 100 s.
     */
    public static float distanceToSeekRatio(Context context, float distancePx) {
        return distancePx / context.getResources().getDisplayMetrics().density;
    }
}
