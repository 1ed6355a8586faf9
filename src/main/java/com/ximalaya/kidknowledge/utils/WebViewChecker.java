/*
 * Decides once per process whether the installed system WebView counts as patched, by comparing
 * its package version code with a fixed threshold, and caches the answer in a static Boolean.
 * Older platform versions and a missing package count as unpatched, while any other lookup failure
 * counts as patched.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class WebViewChecker {
    private static final String TAG = "comp_webview_patch";
    private static Boolean webViewPatched;

    public static boolean isWebViewPatched(Context context) {
        // The cached value is reused even if the WebView package is updated while the process
        // runs.
        if (webViewPatched != null) {
            return webViewPatched;
        }
        // Android 5.0 以下不检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webViewPatched = Boolean.FALSE;
            return webViewPatched;
        }

        // A null context returns false without caching, so a later call that has a context still
        // performs the check.
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String PACKAGE_NAME = "com.google.android.webview";
                PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
                Log.d(TAG, "Android System WebView version name: " + info.versionName);
                Log.d(TAG, "Android System WebView version code: " + info.versionCode);
                // Version codes up to and including 246011700 count as unpatched; anything higher
                // counts as patched.
                if (info.versionCode <= 246011700) {
                    webViewPatched = Boolean.FALSE;
                } else {
                    webViewPatched = Boolean.TRUE;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("webbug", "Android System WebView is not found");
                webViewPatched = Boolean.FALSE;
            } catch (Exception e) {
                webViewPatched = Boolean.TRUE;
            } catch (Error e) {
                webViewPatched = Boolean.TRUE;
            }
        }
        return webViewPatched;
    }

}
