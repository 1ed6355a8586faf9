package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {

    /** Width and height of the screen in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /** Height of a 16:9 player as wide as the screen. */
    public static int getPlayerHeight(Context context) {
        return getScreenWidth(context) * 9 / 16;
    }
}
