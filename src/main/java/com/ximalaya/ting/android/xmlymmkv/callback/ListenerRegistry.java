/*
 * Lazily created process-wide singleton holding three maps from a string to a KeyListener, one
 * each for save, delete and update. The getters return the live maps, so callers add and remove
 * entries directly. Each map holds one listener per key, and a second put replaces the first.
 */
package com.ximalaya.ting.android.xmlymmkv.callback;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {

    private static volatile ListenerRegistry instance;

    private Map<String, KeyListener> saveListeners;

    private Map<String, KeyListener> deleteListeners;

    private Map<String, KeyListener> updateListeners;

    /**
     * Uses double-checked locking, with volatile ensuring other threads see the fully built
     * instance.
     */
    public static ListenerRegistry getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ListenerRegistry.class) {
            if (instance == null) {
                instance = new ListenerRegistry();
            }
        }
        return instance;
    }

    private ListenerRegistry() {
        saveListeners = new HashMap<>();
        deleteListeners = new HashMap<>();
        updateListeners = new HashMap<>();
    }

    public Map<String, KeyListener> getSaveListeners() {
        return saveListeners;
    }

    public Map<String, KeyListener> getDeleteListeners() {
        return deleteListeners;
    }

    public Map<String, KeyListener> getUpdateListeners() {
        return updateListeners;
    }
}
