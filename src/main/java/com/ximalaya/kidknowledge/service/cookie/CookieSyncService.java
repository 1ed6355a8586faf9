/*
 * Exposes one CookieSyncManager, created together with the service, as the binder that onBind
 * returns on every call.
 */
package com.ximalaya.kidknowledge.service.cookie;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class CookieSyncService extends Service {
    private IBinder binder;

    public CookieSyncService() {
        binder = new CookieSyncManager();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
