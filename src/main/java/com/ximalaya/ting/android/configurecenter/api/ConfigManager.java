/*
 * Declares the configuration manager contract: on top of the typed reads of ConfigReader it adds
 * setup with a Context and a Signer (init returns the manager), a priority setting, syncing,
 * clearing and loading the cache, and fetching by key, which can throw ServerException. Listeners
 * come in two kinds: Logger2 receives one value for a group and name, and Callback2 receives only
 * a success flag.
 */
package com.ximalaya.ting.android.configurecenter.api;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.ServerException;

public interface ConfigManager extends ConfigReader {
    ConfigManager init(Context context, Signer signer);

    void setPriority(@Priority int priority);

    void setPriority(Context context, @Priority int priority);

    void sync(Context context);

    void clearCache(Context context);

    String getCacheKey(Context context);

    String loadConfig(Context context);

    void fetchConfig(Context context, String newKey) throws ServerException;

    void fetchConfigs(Context context, String... newKeys) throws ServerException;

    void removePendingCallback(Logger2 callback);

    interface Logger2 {
        void onResult(String group, String name, Object result);
    }

    interface Callback2 {
        void onResult(boolean success);
    }

    @Priority
    int getPriority();

    @Deprecated
    void addLoadListener(ConfigManager.ChangeListener listener);

    void addSwitchListener(ConfigManager.Callback2 listener);

    void removeLoadListener(ConfigManager.ChangeListener listener);

    void removeSwitchListener(ConfigManager.Callback2 listener);

    @Deprecated
    interface ChangeListener {
        void onChanged();

        void onFailed();
    }

    /**
     * Priority values are plain int constants 1, 4 and 6, which mark the int parameters of
     * setPriority and the return value of getPriority.
     */
    @interface Priority {
        int PRIORITY_LOW = 1;
        int PRIORITY_HIGH = 4;
        int PRIORITY_MAX = 6;
    }
}
