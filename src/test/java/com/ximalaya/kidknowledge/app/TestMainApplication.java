package com.ximalaya.kidknowledge.app;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ximalaya.kidknowledge.utils.ProcessUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own Application as Robolectric runs it (Robolectric takes "Test" + the manifest's Application class when one
 * exists). Robolectric connects no bound service by itself; here each service of the app is created once and its binder
 * handed to the connection on the main looper, as the system does; the manifest's normal permissions are granted, as
 * the system grants them at install; the player's process is set up as the app sets it up.
 */
public class TestMainApplication extends MainApplication {

    private final Map<String, IBinder> binders = new HashMap<>();
    private boolean playerProcessStarted;

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }

    /**
     * A service of the player's process (":player") starts that process, whose Application runs the app's setup for it
     * (initWithCookies: among others the player SDK's provider of play addresses). Robolectric runs one process, where the
     * player stand-in plays, so that setup runs here once, when such a service is first started.
     */
    @Override
    public ComponentName startService(Intent service) {
        ResolveInfo info = service.getComponent() == null ? null : getPackageManager().resolveService(service, 0);
        if (!playerProcessStarted && info != null && ProcessUtils.Companion.getPlayerProcessName().equals(info.serviceInfo.processName)) {
            playerProcessStarted = true;
            initWithCookies();
        }
        return super.startService(service);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // bound from a worker thread: the system connects on the main thread all the same
            new Handler(Looper.getMainLooper()).post(() -> bindService(service, conn, flags));
            return true;
        }
        ComponentName component = service.getComponent();
        if (component == null) {
            ResolveInfo info = getPackageManager().resolveService(service, 0);
            if (info == null) {
                return super.bindService(service, conn, flags);
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        IBinder binder = binders.get(component.getClassName());
        if (binder == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                binder = Robolectric.buildService(type, service).create().get().onBind(service);
            } catch (ClassNotFoundException e) {
                return false;
            }
            binders.put(component.getClassName(), binder);
        }
        ComponentName name = component;
        IBinder connected = binder;
        new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(name, connected));
        return true;
    }
}
