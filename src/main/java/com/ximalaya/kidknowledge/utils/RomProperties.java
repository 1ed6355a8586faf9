/*
 * Identifies the device's ROM family. Instances load the system build.prop file into a Properties
 * object and offer delegating read accessors over it. isFlyme reads a system property through
 * reflection and stores its answer in static flags, while isMiui opens build.prop and checks for
 * any of three keys.
 */
package com.ximalaya.kidknowledge.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RomProperties {
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code"; // MIUI版本号
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name"; // MIUI版本名
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage"; // MIUI专属storage

    private final Properties properties;
    private static boolean miuiChecked; // 是否已检查MIUI
    private static boolean miuiResult; // 是否是MIUI
    private static boolean flymeChecked; // 是否已检查Flyme
    private static boolean flymeResult; // 是否是Flyme

    /**
     * Construction fails when build.prop is missing or unreadable; the stream is closed in either
     * case before the exception propagates.
     */
    private RomProperties() throws IOException {
        properties = new Properties();
        FileInputStream is = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            is = new FileInputStream(file);
            properties.load(is);
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    public Set<Map.Entry<Object, Object>> entries() {
        return properties.entrySet();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Set<Object> keySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }

    /**
     * Each call rereads build.prop, and nothing is shared between instances.
     */
    public static RomProperties open() throws IOException {
        return new RomProperties();
    }

    // 判断当前手机是否是flyme系统
    public static boolean isFlyme() {
        // After the first call, the stored answer is returned without reading the property again.
        if (flymeChecked) {
            return flymeResult;
        }

        String deviceName = getSystemProperty("ro.build.display.id", "");
        if (TextUtils.isEmpty(deviceName)) {
            flymeResult = false;
        } else {
            // The lower-case test alone already covers every capitalisation, including the
            // exact-case check before it.
            if (deviceName.contains("Flyme") || deviceName.toLowerCase().contains("flyme")) {
                flymeResult = true;
            } else {
                flymeResult = false;
            }
        }
        flymeChecked = true;
        return flymeResult;
    }

    // 通过反射读取系统属性，失败时返回默认值
    private static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            // get is static, so it is invoked with a null receiver.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            value = (String) get.invoke(null, propName, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }
    // 判断当前手机是否是miui系统
    public static boolean isMiui() {
        if (miuiChecked) {
            return miuiResult;
        }
        try {
            RomProperties prop = RomProperties.open();
            String version_code = prop.getProperty(MIUI_VERSION_CODE_PROP, null);
            String version_name = prop.getProperty(MIUI_VERSION_NAME_PROP, null);
            String storage = prop.getProperty(MIUI_STORAGE_PROP, null);
            // True when at least one of the three keys is present, whatever its value.
            miuiResult = !(version_code == null && version_name == null && storage == null);
        } catch (Exception e) {
            // A missing or unreadable build.prop counts as no match.
            miuiResult = false;
        }
        return miuiResult;
    }
}
