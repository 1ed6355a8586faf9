package com.igexin.sdk;

import android.app.Activity;

/**
 * Stands in for the GeTui SDK's GTServiceManager (not served): the guard activity it is handed
 * has nothing to wake, so it is finished.
 */
public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onActivityCreate(Activity activity) {
        activity.finish();
    }
}
