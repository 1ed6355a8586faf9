/*
 * Holds a remotely supplied settings map and the device id, and derives feature switches from
 * them. The map lives in a static field, is loaded lazily from a serialized ".gcf" cache file on
 * first read, and is replaced by saveCache, which also rewrites that file. The location,
 * device-info and "all" switches each also require isReportEnabled, so that one flag turns them
 * off.
 */
package com.mob.mini.internal;

import android.text.TextUtils;

import com.mob.mini.MiniSDK;
import com.mob.mini.tools.StreamUtils;

import java.util.HashMap;

public final class ConfigStore {
    static volatile HashMap<String, Object> cache;
    static String deviceId;

    /**
     * Returns the held id if set, otherwise loads one without keeping it in the field; it never
     * generates an id.
     */
    public static synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return new DeviceIdProvider().loadDeviceId();
    }

    /**
     * Fills the field from storage, or else from a newly generated id, so later getDeviceId calls
     * return it directly.
     */
    public static synchronized String resolveDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = new DeviceIdProvider().loadDeviceId();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = new DeviceIdProvider().generateDeviceId();
        }
        return deviceId;
    }

    public static synchronized void reportAsync() {
        // The refresh runs on a new thread only when reporting is enabled; otherwise nothing
        // happens.
        if (isReportEnabled()) {
            new Thread() {
                @Override
                public void run() {
                    new DeviceIdProvider().refresh();
                }
            }.start();
        }
    }

    public static void saveCache(HashMap<String, Object> hashMap) {
        cache = hashMap;
        StreamUtils.writeObject(StreamUtils.getCacheFile(MiniSDK.getContext(), ".gcf").getAbsolutePath(), hashMap);
    }

    public static boolean isReportEnabled() {
        loadCache();
        // An absent key gives the string "null", so an empty map leaves reporting on; "to" = "1"
        // or "conn" = "0" turns it off.
        return !String.valueOf(cache.get("to")).equals("1") && !String.valueOf(cache.get("conn")).equals("0");
    }

    public static boolean isLocationEnabled() {
        loadCache();
        boolean enabled = false;
        if (isReportEnabled() && String.valueOf(cache.get("lno")).equals("1")) {
            enabled = true;
        }
        return enabled;
    }

    public static boolean isDeviceInfoEnabled() {
        loadCache();
        boolean enabled = false;
        // Also on when the ".dddi" cache file exists, even if "di" is not "1".
        if (isReportEnabled() && (String.valueOf(cache.get("di")).equals("1") || StreamUtils.getCacheFile(MiniSDK.getContext(), ".dddi").exists())) {
            enabled = true;
        }
        return enabled;
    }

    // Interval in milliseconds; 30 days when the configured value is missing or invalid.
    public static long getDeviceInfoGap() {
        loadCache();
        long seconds;
        try {
            seconds = Long.parseLong(String.valueOf(cache.get("digap")));
        } catch (Throwable unused) {
            return 2592000000L;
        }
        // The configured value is in seconds, e.g. 86400 becomes 86400000 ms, one day.
        return seconds * 1000L;
    }

    public static boolean isAllEnabled() {
        loadCache();
        return isReportEnabled() && "1".equals(String.valueOf(cache.get("all")));
    }

    // Interval in milliseconds; 30 days when the configured value is missing or invalid.
    public static long getAspaInterval() {
        loadCache();
        long seconds;
        try {
            seconds = Long.parseLong(String.valueOf(cache.get("aspa")));
        } catch (Throwable unused) {
            return 2592000000L;
        }
        return seconds * 1000L;
    }

    /**
     * A failed or absent read falls back to an empty map, which stays until saveCache replaces it,
     * so the file is not read again.
     */
    private static void loadCache() {
        if (cache == null) {
            try {
                cache = (HashMap) StreamUtils.readObject(StreamUtils.getCacheFile(MiniSDK.getContext(), ".gcf").getAbsolutePath());
            } catch (Throwable unused) {
            }
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
    }
}
