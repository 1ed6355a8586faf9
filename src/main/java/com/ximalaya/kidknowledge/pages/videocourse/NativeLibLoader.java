/*
 * Picks which ABI-specific build of a native library to load and loads it with System.loadLibrary.
 * loadLibrary appends an ABI suffix to the given base name and asks hasNativeLibrary whether the
 * class loader can find that file. It keeps the first name found in the order x86, arm64-v8a,
 * armeabi-v7a, and falls back to the armeabi suffix. supportsArm64 and supportsArmV7 read the
 * device's ABI list from Build.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.player.PlayerUtil;

import java.lang.reflect.Method;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class NativeLibLoader implements IjkLibLoader {

    private static final String TAG = "XmLibLoader";

    public NativeLibLoader() {
    }

    @Override
    public void loadLibrary(String lib) throws UnsatisfiedLinkError, SecurityException {
        // libName stays null until a packaged variant is found; each later check runs only while
        // it is still empty, so the first match wins.
        String libName = null;

        if (PlayerUtil.isX86Arch()) {
            String curLibName = lib + "-x86";
            if (hasNativeLibrary(curLibName, getClass().getClassLoader())) {
                libName = curLibName;
            }
        }

        if (TextUtils.isEmpty(libName)) {
            boolean isArmv7 = supportsArmV7();
            boolean isArm64 = supportsArm64();

            // On a device listing both arm64-v8a and armeabi-v7a, arm64 is tried first. Example:
            // base name foo with only foo-armeabi-v7a packaged fails the arm64 lookup, so libName
            // becomes foo-armeabi-v7a.
            if (isArm64) {
                String curLibName = lib + "-arm64-v8a";
                if (hasNativeLibrary(curLibName, getClass().getClassLoader())) {
                    libName = curLibName;
                }
            }

            // libName为空，且支持armv7，则尝试加载armv7库
            if (isArmv7 && TextUtils.isEmpty(libName)) {
                String curLibName = lib + "-armeabi-v7a";
                if (hasNativeLibrary(curLibName, getClass().getClassLoader())) {
                    libName = curLibName;
                }
            }
        }

        // 什么都没找到，则加载默认的
        if (TextUtils.isEmpty(libName)) {
            // The armeabi name is used without checking that it exists; if it is absent,
            // System.loadLibrary throws UnsatisfiedLinkError to the caller.
            libName = lib + "-armeabi";
        }

        Logger.i(TAG, "loadLibrary: " + libName);
        System.loadLibrary(libName);

    }

    /**
     * 手机是否支持arm64-v8a
     */
    public static boolean supportsArm64() {
        String supportAbi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Arrays.toString yields text like [arm64-v8a, armeabi-v7a], so the contains check
            // below is a substring test over the whole list; before Lollipop the two ABI fields
            // are joined with no separator.
            supportAbi = Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            supportAbi = Build.CPU_ABI + Build.CPU_ABI2;
        }
        Log.i("os.arch", "supportAbi:" + supportAbi);
        return supportAbi != null && supportAbi.contains("arm64-v8a");
    }

    public static boolean supportsArmV7() {
        String supportAbi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportAbi = Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            supportAbi = Build.CPU_ABI + Build.CPU_ABI2;
        }
        Log.i("os.arch","supportAbi:" + supportAbi);
        return supportAbi != null && supportAbi.contains("armeabi-v7a");
    }

    //判断本地是否存在该SO库文件
    public static boolean hasNativeLibrary(String libName, ClassLoader classLoader) {
        try {
            if (BaseApplication.getInstance() == null || classLoader == null) return false;

            // findLibrary is protected on ClassLoader, so it is reached by reflection; it returns
            // the library's path, or null when this loader cannot find it.
            Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            findLibraryMethod.setAccessible(true);

            String libFilePath = (String) findLibraryMethod.invoke(classLoader, libName);
            if (!TextUtils.isEmpty(libFilePath)) return true;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
