/*
 * Switches status-bar icons between dark and light and sets the bar color. Below Android M, both
 * public entry methods do nothing. NotchUtils picks the route by ROM brand: MIUI extra flags or
 * Meizu meizuFlags, both reached by reflection, otherwise the standard
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. When a vendor route succeeds, the standard flag is also
 * applied. If a vendor route fails for dark icons, a fixed color resource is used instead of the
 * requested color.
 */
package com.ximalaya.kidknowledge.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置StatusBar黑色与白色的样式切换
 * 兼容MIUI（小米），魅族，Android M以及以上的系统
 */
public class StatusBarUtils2 {

    @TargetApi(Build.VERSION_CODES.M)
    public static void setDarkStatusBar(Window window, @ColorInt int color) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        NotchUtils.RomBrand romBrand = NotchUtils.getRomBrand(window.getContext());
        // Stays true on other ROMs, because setDecorDarkIcon reports no result, so those ROMs
        // always get the requested color.
        boolean result = true;
        if (romBrand == NotchUtils.RomBrand.XIAO_MI) {
            result = setMiuiDarkIcon(window, true);
        } else if (romBrand == NotchUtils.RomBrand.MEI_ZU) {
            result = setMeizuDarkIcon(window, true);
        } else {
            setDecorDarkIcon(window, true);
        }

        if (result) {
            setStatusBarColor(window, color);
        } else {
            // The color_DDDDDD resource replaces the caller's color only when the MIUI or Meizu
            // reflection failed.
            setStatusBarColor(window, ContextCompat.getColor(window.getContext(), R.color.color_DDDDDD));
        }

    }

    public static void setLightStatusBar(Window window, @ColorInt int color) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Unlike setDarkStatusBar, the vendor call's result is ignored here, and the requested
        // color is always applied.
        NotchUtils.RomBrand romBrand = NotchUtils.getRomBrand(window.getContext());
        if (romBrand == NotchUtils.RomBrand.XIAO_MI) {
            setMiuiDarkIcon(window, false);
        } else if (romBrand == NotchUtils.RomBrand.MEI_ZU) {
            setMeizuDarkIcon(window, false);
        } else {
            setDecorDarkIcon(window, false);
        }

        setStatusBarColor(window, color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Window window, @ColorInt int color) {
        // Does nothing silently below Lollipop, so callers need no version check of their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * 通过魅族的 meizuFlags 设置状态栏图标颜色
     *
     * @param window 要设置的window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return 如果meizuFlags设置成功
     */
    private static boolean setMeizuDarkIcon(android.view.Window window, boolean dark) {
        // Returns false for a null window or when either field is missing. On ROMs without these
        // fields, getDeclaredField throws, and the catch turns that into false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark flag is a static constant, so it is read with a null receiver; only
                // that one bit of meizuFlags is set or cleared, and all other bits are kept.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The window only picks up the changed LayoutParams once they are passed back
                // through setAttributes.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }

        }
        // 成功后同时设置原生的状态栏图标标记
        if (result) {
            // The standard flag is applied in its own try block, so an error there does not change
            // the result already obtained.
            try {
                setDecorDarkIcon(window, dark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 通过MIUI的 extraFlags 设置状态栏图标颜色
     *
     * @param window 要设置的window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return 如果extraFlags设置成功
     */
    private static boolean setMiuiDarkIcon(android.view.Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // On ROMs without this class, Class.forName throws, and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument given to getInt is not used.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets the
                    // bit, while passing 0 with the flag as mask clears only that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;

            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }

        // 成功后同时设置原生的状态栏图标标记
        if (result) {
            try {
                setDecorDarkIcon(window, dark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置根视图Icon颜色，兼容所有支持6.0原生方案的设备
     *
     * @param window 要设置的window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     */
    private static void setDecorDarkIcon(android.view.Window window, boolean dark) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is what gives dark icons. All other visibility bits are
        // kept as they are.
        int oldVisibility = decorView.getSystemUiVisibility();
        int newVisibility = oldVisibility;
        if (dark) {
            if ((oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
                newVisibility = oldVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            if ((oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                // XOR runs only when the bit is already set, so it clears the bit and never sets
                // it. For example, 0x2000 | 0x4 becomes 0x4.
                newVisibility = oldVisibility ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        // Written back even when unchanged, which is harmless because the value is then the same
        // as before.
        decorView.setSystemUiVisibility(newVisibility);
    }
}
