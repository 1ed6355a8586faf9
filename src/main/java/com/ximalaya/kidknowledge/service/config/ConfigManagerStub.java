/*
 * Serves the config calls from the app-private SharedPreferences file named "config". An instance
 * is used both as a direct local object and as the binder that ConfigService returns. Reads pass
 * the caller's default through to SharedPreferences, and each write commits one key at once.
 */
package com.ximalaya.kidknowledge.service.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.ximalaya.kidknowledge.app.MainApplication;

/**
 * 配置管理Stub实现
 */
public class ConfigManagerStub extends IConfigManager.Stub {

    /**
     * 数据流量开关 key
     */
    private static final String KEY_DATA_FLOW = "dataflowEnabled";

    /**
     * Every instance opens the same file by name, so all of them see the same keys.
     */
    private SharedPreferences mPreferences;

    /**
     * constructor
     */
    public ConfigManagerStub() {
        mPreferences
            = MainApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    public String getStringFromPreference(String key, String defaultValue) throws RemoteException {
        return mPreferences.getString(key, defaultValue);
    }

    @Override
    public boolean getBooleanFromPreference(String key, boolean defaultValue)
        throws RemoteException {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getIntFromPreference(String key, int defaultValue) throws RemoteException {
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public void putStringToPreference(String key, String value) throws RemoteException {
        // commit writes to storage before it returns, so a binder caller's put finishes only after
        // the value is saved; its boolean result is not used.
        mPreferences.edit().putString(key, value).commit();
    }

    @Override
    public void putBooleanToPreference(String key, boolean value) throws RemoteException {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void putIntToPreference(String key, int value) throws RemoteException {
        mPreferences.edit().putInt(key, value).commit();
    }

    @Override
    public boolean dataFlowEnabled() throws RemoteException {
        // The switch reads as off until setDataFlowEnable has stored a value.
        return mPreferences.getBoolean(KEY_DATA_FLOW, false);
    }

    @Override
    public void setDataFlowEnable(boolean enabled) throws RemoteException {
        mPreferences.edit().putBoolean(KEY_DATA_FLOW, enabled).commit();
    }
}
