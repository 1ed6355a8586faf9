/*
 * Converts dp to pixels, adding 0.5 to round: 10 dp at density 1.5 gives 15.5, truncated to 15.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
