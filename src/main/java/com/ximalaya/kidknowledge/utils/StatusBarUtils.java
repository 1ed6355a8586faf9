/*
 * Controls status bar appearance: reading its height, deciding whether dark icons can be set,
 * colouring the bar or making it transparent, and adding space under it. Height and dark-icon
 * support are computed once and kept in public static caches that the padding helper reads. Dark
 * icons are applied only through the Marshmallow light-status-bar flag. The vendor checks only
 * change what isDarkModeSupported reports on older releases.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class StatusBarUtils {


    /**
     * 0 means not yet measured; a failed lookup leaves it at 0, so the next call tries again.
     */
    public static int statusBarHeightCache = 0;

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        if(statusBarHeightCache != 0) {
            return statusBarHeightCache;
        }

        try {
            // Reads the framework's internal dimension id by reflection, then resolves it to
            // pixels for this context's density.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeightCache = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeightCache;
    }

    //判断是否支持MIUI状态栏文字图标变色
    static boolean isMiuiDarkModeSupported(Window window) {
        //检测小米系统
        if (!"Xiaomi".equals(Build.MANUFACTURER)) {
            return false;
        }
        // Support requires the vendor layout-params class with the dark-mode flag field and a
        // setExtraFlags(int, int) method on the window class. Any missing piece lands in the catch
        // and returns false.
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            clazz.getMethod("setExtraFlags", int.class, int.class);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    //判断是否支持MEIZU状态栏文字图标变色
    static boolean isMeizuDarkModeSupported(Window window) {
        try {
            // Without a Build method named hasSmartBar, the flag fields are not checked.
            Build.class.getMethod("hasSmartBar");
        } catch (NoSuchMethodException e) {
            return false;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        try {
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    static boolean checkDarkModeSupport(Window window) {
        // From Marshmallow the platform light-status-bar flag exists, so no vendor probing is
        // done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return isMeizuDarkModeSupported(window) || isMiuiDarkModeSupported(window);
    }

    /**
     * Null until the first isDarkModeSupported call; the window passed in that first call decides
     * the cached answer for every later caller.
     */
    public static Boolean darkModeSupported;

    public static boolean isDarkModeSupported(Window window) {
        if (darkModeSupported != null) {
            return darkModeSupported;
        }
        darkModeSupported = checkDarkModeSupport(window);
        return darkModeSupported;
    }

    /**
     * A light bar of the given color, with dark icons.
     */
    public static void setLightStatusBar(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
        // On Lollipop and Lollipop MR1 only the colour changes, since setStatusBarDarkMode does
        // nothing below Marshmallow.
        setStatusBarDarkMode(window, true);
    }

    /**
     * A dark bar of the given color, with light icons.
     */
    public static void setDarkStatusBar(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
        setStatusBarDarkMode(window, false);
    }

    /**
     * Dark (true) or light status bar icons, from Marshmallow.
     */
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is toggled; other system UI flags already on the decor
        // view are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces all decor visibility flags, so a light-icon flag set earlier is cleared.
            // Content is laid out behind the bar, which is then drawn transparent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // KitKat has no status bar colour call, so a translucent bar is used instead.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void addStatusBarPlaceholder(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // The translucent bar gets a coloured view of the bar's height added on top of the
            // decor. The content root then fits system windows, so its padding keeps it below the
            // bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View view = createStatusBarView(activity, color);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(view);
            // Needs a ViewGroup as the first child of the content frame, so setContentView must
            // already have run.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private static View createStatusBarView(Activity activity, int color) {
        // Uses the cached height; if the lookup failed, the view is zero pixels tall.
        int statusBarHeight = getStatusBarHeight(activity);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    public static void applyStatusBarPadding(Activity activity, View view) {
        // Runs only when dark icons are supported. The view's height grows by the bar height and
        // its top padding grows by the same amount. For example, a 48 px title bar under a 24 px
        // status bar becomes 72 px with 24 px more padding. This requires an exact pixel height,
        // and every call adds the amount again.
        if (StatusBarUtils.isDarkModeSupported(activity.getWindow())) {
            ViewGroup.LayoutParams titleBarLayoutParams = view.getLayoutParams();
            titleBarLayoutParams.height += StatusBarUtils.getStatusBarHeight(activity.getApplicationContext());
            view.setLayoutParams(titleBarLayoutParams);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarUtils.getStatusBarHeight(activity.getApplicationContext()), view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
