/*
 * Looks up string resources through the application Resources, which are fetched from MiniSDK's
 * context on first use and kept in a static field.
 */
package com.mob.secverify.pure.store;

import android.content.res.Resources;

import com.mob.mini.MiniSDK;
import com.mob.mini.tools.f;

public class ResourceHelper extends f {
    private static Resources resources;

    public static String getResString(int resId) {
        if (resources == null) {
            resources = MiniSDK.getContext().getResources();
        }
        return resources.getString(resId);
    }
}
