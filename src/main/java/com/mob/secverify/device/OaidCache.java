/*
 * Supplies a device OAID string through a lazily created singleton, keeping the result in a field
 * once found. A lookup first asks ConfigFileCache. If that yields nothing, it deserializes a
 * HashMap from a file under the SDK context, takes its "deviceInfo" sub-map and reads that map's
 * "oaid" entry. Any non-empty value found this way is written back to ConfigFileCache for later
 * lookups. Failures are logged or swallowed and give null instead of an exception.
 */
package com.mob.secverify.device;

import android.text.TextUtils;

import com.mob.mini.MiniSDK;
import com.mob.secverify.log.PureLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class OaidCache {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile OaidCache instance;

    /**
     * Stays null or empty until some source returns text, so an empty result is looked up again on
     * every getOaid call.
     */
    private String oaid;

    private OaidCache() {
    }

    public static OaidCache getInstance() {
        if (instance == null) {
            synchronized (OaidCache.class) {
                if (instance == null) {
                    instance = new OaidCache();
                }
            }
        }
        return instance;
    }

    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = readStoredOaid();
            if (TextUtils.isEmpty(oaid)) {
                oaid = loadOaidFromDeviceInfo();
                if (!TextUtils.isEmpty(oaid)) {
                    // Only a value read from the device map is saved; a value that came from
                    // ConfigFileCache is not written back.
                    saveOaid(oaid);
                }
            }
        }
        return oaid;
    }

    private String readStoredOaid() {
        return ConfigFileCache.getOaid();
    }

    private void saveOaid(String oaid) {
        ConfigFileCache.saveOaid(oaid);
    }

    private String loadOaidFromDeviceInfo() {
        String oaid = null;
        try {
            HashMap<String, Object> duidMap = readDuidMap();
            if (duidMap != null && !duidMap.isEmpty()) {
                // If the stored value is not a HashMap, or "oaid" is not a String, a
                // ClassCastException is thrown, logged below, and null is returned.
                HashMap<String, String> device = (HashMap<String, String>) duidMap.get("deviceInfo");
                if (device != null && !device.isEmpty()) {
                    oaid = device.get("oaid");
                }
            }
        } catch (Throwable t) {
            PureLog.getInstance().w(t);
        }
        return oaid;
    }

    private HashMap<String, Object> readDuidMap() {
        HashMap<String, Object> map = null;
        try {
            map = readMapFromFile(com.mob.mini.tools.f.b(MiniSDK.getContext(), "comm/dbs/.duid"));
        } catch (Throwable t) {
            PureLog.getInstance().w(t);
        }
        return map;
    }

    // Reads a serialized HashMap from the given file; returns null on any failure.
    private HashMap<String, Object> readMapFromFile(File src) {
        try {
            // A missing path or a directory returns null without opening a stream.
            if (!src.exists() || !src.isFile()) {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }

        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(new FileInputStream(src));
            return (HashMap<String, Object>) is.readObject();
        } catch (Throwable t) {
        } finally {
            // Runs whether or not deserialization succeeded, and errors from close are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }

        return null;
    }
}
