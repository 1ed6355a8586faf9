/*
 * Lazy double-checked singleton with three concurrent maps, one per kind of change, each from map
 * id to a single observer. The getters return the live maps, so callers register and remove
 * observers by editing them directly. A second observer for the same map id and kind replaces the
 * first. ConcurrentHashMap rejects null ids and null observers.
 */
package com.ximalaya.ting.android.xmlymmkv.observer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide observers by map id, one map for each kind of change.
 */
public class ObserverManager {
    private static volatile ObserverManager instance;
    private final Map<String, KVObserver> saveObservers = new ConcurrentHashMap<>();
    private final Map<String, KVObserver> deleteObservers = new ConcurrentHashMap<>();
    private final Map<String, KVObserver> updateObservers = new ConcurrentHashMap<>();

    public static ObserverManager getInstance() {
        if (instance == null) {
            synchronized (ObserverManager.class) {
                if (instance == null) {
                    instance = new ObserverManager();
                }
            }
        }
        return instance;
    }

    private ObserverManager() {
    }

    public Map<String, KVObserver> getSaveObservers() {
        return saveObservers;
    }

    public Map<String, KVObserver> getDeleteObservers() {
        return deleteObservers;
    }

    public Map<String, KVObserver> getUpdateObservers() {
        return updateObservers;
    }
}
