// Stand-in for the player SDK's BaseSharedPreferencesUtil (outside code, not served): typed reads and writes on one SharedPreferences file.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferencesUtil {
    protected final SharedPreferences settings;

    public BaseSharedPreferencesUtil(Context context, String name) {
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) { return settings.contains(key); }

    public boolean getBoolean(String key) { return settings.getBoolean(key, false); }

    public boolean getBoolean(String key, boolean def) { return settings.getBoolean(key, def); }

    public void saveBoolean(String key, boolean value) { settings.edit().putBoolean(key, value).apply(); }

    public int getInt(String key, int def) { return settings.getInt(key, def); }

    public void saveInt(String key, int value) { settings.edit().putInt(key, value).apply(); }

    public long getLong(String key) { return settings.getLong(key, -1L); }

    public void saveLong(String key, long value) { settings.edit().putLong(key, value).apply(); }

    public String getString(String key) { return settings.getString(key, ""); }

    public void saveString(String key, String value) { settings.edit().putString(key, value).apply(); }
}
