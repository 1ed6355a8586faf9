/*
 * Decides once per process whether the installed system WebView is newer than a fixed version
 * code. The answer is cached in a static field, and every outcome except a null context is stored
 * there for later calls.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Used to check the webview version
 *
 */
public class WebViewPatchChecker {

    private static final String TAG = "comp_webview_patch";

    /**
     * Null until the first conclusive check; after that, isWebViewUpToDate returns this value
     * without consulting the package manager.
     */
    private static Boolean cachedResult;

    public static boolean isWebViewUpToDate(Context context) {
        // Checked before the context, so once a result is cached, a null context still gets that
        // result.
        if (cachedResult != null)
            return cachedResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return cachedResult = Boolean.FALSE;
        }
        if (context == null) {
            // Not cached, so a later call with a real context still runs the lookup.
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo pi = pm.getPackageInfo("com.google.android.webview", 0);

            Log.d(TAG, "Android System WebView version name: " + pi.versionName);
            Log.d(TAG, "Android System WebView version code: " + pi.versionCode);

            // Version codes up to and including this value count as outdated; only a higher code
            // yields true.
            if (pi.versionCode <= 246011700) {
                return cachedResult = Boolean.FALSE;
            }
            return cachedResult = Boolean.TRUE;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("webbug", "Android System WebView is not found");
            return cachedResult = Boolean.FALSE;
        } catch (Exception e) {
            // Unexpected exceptions and errors are treated as up to date and cached as true,
            // unlike a missing package, which is cached as false.
            return cachedResult = Boolean.TRUE;
        } catch (Error e) {
            return cachedResult = Boolean.TRUE;
        }
    }
}
