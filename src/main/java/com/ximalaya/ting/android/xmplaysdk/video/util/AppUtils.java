/*
 * Provides static helpers for video playback: toggling fullscreen window flags, working out the
 * screen orientation from display rotation and size, spotting stream URLs, formatting durations as
 * minutes and seconds, removing query strings, and producing lowercase hex MD5 digests. Each
 * method stands alone, and none of them keeps any state.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * 设置窗口全屏显示
     */
    public static void setFullscreen(Activity activity, boolean enable) {
        // A null activity is ignored.
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow()
                    .getAttributes();
            if (enable) {
                // The fullscreen flag is written into a copy of the attributes and applied with
                // setAttributes, and layout-no-limits is then added; disabling reverses both
                // steps.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    // 横屏或反向横屏时返回 true
    public static boolean isPortrait(Activity activity) {
        int screenOrientation = getScreenOrientation(activity);
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }


    /**
     * 获取当前屏幕方向
     *
     * @return ActivityInfo 中的屏幕方向常量
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics follow the current rotation, so comparing width and height with the rotation
        // reveals the device's natural shape.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && width > height) {
            // Example: rotation 90 with 2400×1080 pixels passes the test above, so the device is
            // naturally portrait and the result is LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Example: rotation 90 with 1200×1920 pixels fails both tests, so the device is
            // treated as naturally landscape and reported as PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    public static boolean isStreamUrl(String url) {
        if (url != null) {
            url = url.toLowerCase();
            if (url.startsWith("rtmp://") || url.startsWith("http://") && url.contains(".flv")) {
                return true;
            }
        }
        return false;
    }

    public static String formatDuration(long time) {
        // Negative values become zero, and the input is taken as milliseconds.
        if (time < 0) {
            time = 0;
        }
        return formatDuration(time, TimeUnit.MILLISECONDS);
    }

    public static String formatDuration(long time, TimeUnit timeUnit) {
        if (timeUnit != TimeUnit.SECONDS && timeUnit != TimeUnit.MILLISECONDS) {
            // Only seconds or milliseconds are accepted; any other unit throws.
            throw new RuntimeException("time unit must be second or millisecond");
        }
        if (timeUnit == TimeUnit.MILLISECONDS) {
            // Milliseconds are divided by 1000, which drops the remainder.
            time /= 1000;
        }
        long second = time % 60;
        // Minutes are not wrapped into hours: 3,725,000 ms becomes 3725 s, which is shown as
        // 62:05.
        long minute = time / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public static String stripQuery(String url) {
        // Everything from the first '?' onward is removed, so "a/b?x=1" gives "a/b"; url must not
        // be null.
        int index = url.indexOf("?");
        if (index == -1) {
            return url;
        } else {
            return url.substring(0, index);
        }
    }

    public static String md5(byte[] s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s);
            byte[] hashs = digest.digest();
            // The 16-byte digest becomes 32 lowercase hex characters.
            return toHex(hashs);
        } catch (Exception e) {
            // Any failure returns null instead of throwing.
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder md5StrBuff = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            md5StrBuff.append(byteToHex(bytes[i]));
        }
        return md5StrBuff.toString();
    }

    private static String byteToHex(byte b) {
        String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
        int n = b;
        if (n < 0) {
            // Adding 256 maps a signed byte into the range 0–255, so -1 becomes 255 and is written
            // as "ff".
            n = n + 256;
        }
        int d1 = n / 16;
        // The high and low nibbles pick the two digits; for example, 10 becomes "0a".
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String md5String(String s) {
        // getBytes uses the platform default charset, so digests of non-ASCII text depend on that
        // setting.
        return md5(s.getBytes());
    }
}
