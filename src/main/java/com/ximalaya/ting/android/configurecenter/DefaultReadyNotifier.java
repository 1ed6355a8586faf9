/*
 * Runs ConfigCenter's ready callbacks over its listener lists and parked queries. On ready, load
 * listeners get onChanged, parked async queries are marked done and rerun, and switch listeners
 * get true. On not ready the same steps run with onFailed and false.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.ting.android.configurecenter.api.ConfigManager;

import java.util.Map;

class DefaultReadyNotifier extends ConfigCenter.ReadyNotifier {
    final ConfigCenter owner;

    DefaultReadyNotifier(ConfigCenter owner) {
        // owner.super() makes the given ConfigCenter the enclosing instance of the inner
        // ReadyNotifier, so markReady reads that center's flags.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onReady() {
        for (ConfigManager.ChangeListener changeListener : owner.syncListeners) {
            changeListener.onChanged();
        }
        // Marking the request done before rerunning it makes QueryTask deliver even a null result
        // instead of parking the request again.
        for (Map.Entry<ConfigManager.Logger2, ConfigCenter.QueryRequest> entry : owner.pendingCallbacks.entrySet()) {
            if (entry.getKey() != null) {
                entry.getValue().done.set(true);
                owner.runQuery(entry.getValue());
            }
        }
        for (ConfigManager.Callback2 changeListener : owner.valueChangeListeners) {
            changeListener.onResult(true);
        }
    }

    /**
     * 此时ab数据没有同步下来
     */
    @Override
    public void onNotReady() {
        for (ConfigManager.ChangeListener changeListener : owner.syncListeners) {
            changeListener.onFailed();
        }
        for (Map.Entry<ConfigManager.Logger2, ConfigCenter.QueryRequest> entry : owner.pendingCallbacks.entrySet()) {
            if (entry.getKey() != null) {
                entry.getValue().done.set(true);
                owner.runQuery(entry.getValue());
            }
        }
        for (ConfigManager.Callback2 changeListener : owner.valueChangeListeners) {
            changeListener.onResult(false);
        }
    }
}
