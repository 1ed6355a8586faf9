/*
 * Serves components for local debugging. Each lookup builds a DebugComponent for the id with no
 * url and returns it only if loadConfigIfAbsent reports success. Nothing is cached or listed, and
 * every write, clear and removal returns false without effect.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import com.ximalaya.ting.android.hybridview.cache.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;

import java.util.List;

/**
 * 仅用于本地联调
 */
public class DebugComponentStore implements ComponentStore {

    @Override
    public Component loadComponent(String id) throws StoreException {
        // A new instance is built on each call, so repeated lookups share no state.
        DebugComponent dbg = new DebugComponent(id, null);
        if (dbg.loadConfigIfAbsent()) {
            return dbg;
        } else {
            return null;
        }
    }

    @Override
    public Component findComponent(String id) {
        try {
            return loadComponent(id);
        } catch (Exception e) {
            // Failures are printed and reported as null, the same as a missing config.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Component> loadAll() throws StoreException {
        return null;
    }

    @Override
    public List<Component> listAll() {
        return null;
    }

    @Override
    public boolean saveComponent(Component comp) throws StoreWriteException {
        // 这里不支持数据存储
        return false;
    }

    @Override
    public boolean saveComponentSafely(Component comp) {
        return false;
    }

    @Override
    public boolean saveComponents(List<Component> comps) {
        return false;
    }

    @Override
    public boolean clear() {
        return false;
    }

    @Override
    public boolean removeComponent(String id) {
        return false;
    }
}
