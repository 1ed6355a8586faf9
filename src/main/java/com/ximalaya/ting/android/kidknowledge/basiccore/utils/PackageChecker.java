/*
 * Asks the PackageManager for the package's info: a NameNotFoundException means it is not
 * installed, and a null context or package name answers false without a lookup.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
