/*
 * Keeps the last known coordinates as strings in a singleton fed by LocationManager updates. The
 * first getInstance call registers for updates and reads the last known fix. Later calls repeat
 * that only while either coordinate is still empty. The listener writes into the singleton's
 * fields, and setLocation pins values so that neither the listener nor later requests overwrite
 * them.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.ximalaya.ting.android.permissions.PermissionHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

public class LocationHelper {

    private static final String TAG = "ah";

    private static LocationHelper instance;

    private String longitude;
    private String latitude;
    /**
     * Initialised before the constructor body runs, so requestLocation can already use it when the
     * constructor calls it.
     */
    private final LocationUpdateListener updateListener = new LocationUpdateListener();
    public static class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(@NonNull Location location) {
            // A location pinned by setLocation takes priority over every later update.
            if (instance.locationFixed) {
                return;
            }
            instance.longitude = String.valueOf(location.getLongitude());
            instance.latitude = String.valueOf(location.getLatitude());
            Log.d(TAG, "requestLocation: " + location.getLatitude() + "  " + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {

        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {

        }
    }

    // 如果应用调用时，还没有权限，则之后获取一次即可
    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    public static LocationHelper getInstance(BaseApplication application) {
        // Construction runs the first request. An exception there is logged and leaves the
        // coordinates null, so the next call retries.
        if (instance == null) {
            instance = new LocationHelper(application);
        } else if (TextUtils.isEmpty(instance.longitude) || TextUtils.isEmpty(instance.latitude)) {
            try {
                instance.requestLocation(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    private LocationHelper(Context context) {
        try {
            requestLocation(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    private void requestLocation(Context context) {
        // Without the permission nothing is registered, and the coordinates keep whatever values
        // they had.
        boolean permissionGranted = PermissionHelper.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION");
        if (!permissionGranted) return;
        long time = System.currentTimeMillis();

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // Asks for coarse, low-power providers. getBestProvider with enabledOnly true considers
        // only enabled providers, and when none matches, the passive provider is used; it only
        // receives fixes that other requests produce.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        String provider = locationManager.getBestProvider(criteria, true);
        provider = TextUtils.isEmpty(provider) ? LocationManager.PASSIVE_PROVIDER : provider;
        // Asks for updates every 1000 ms with no minimum distance. A retry from getInstance
        // replaces the earlier registration of the single shared listener.
        locationManager.removeUpdates(updateListener);
        locationManager.requestLocationUpdates(provider,
                1000,0,
                updateListener);
        // Gives an immediate value from the cached fix when one exists; otherwise the coordinates
        // wait for the first update.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            Log.d(TAG, "requestLocation: null");
            return;
        }

        if (locationFixed) {
            return;
        }
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        Log.d(TAG, "requestLocation: " + location.getLatitude() + "  " + location.getLongitude() + "time: " + (System.currentTimeMillis() - time));
    }

    /**
     * Set only by setLocation and never cleared, so once true only another setLocation call
     * changes the stored values.
     */
    private boolean locationFixed;
    public void setLocation(String lon, String lat) {
        locationFixed = true;
        longitude = lon;
        latitude = lat;
    }

    /**
     * Null until a fix arrives or setLocation runs; fixes are stored as String.valueOf of the
     * double degrees.
     */
    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
