package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measures for the image selector's grid and the screens that size views by the screen.
 */
public class ScreenUtils {

    /**
     * The size of the default display in pixels (x the width, y the height).
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point out = new Point();
        display.getSize(out);
        return out;
    }
}
