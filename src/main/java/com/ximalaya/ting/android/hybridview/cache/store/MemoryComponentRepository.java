/*
 * Memory-only ComponentStore. The list handed to saveComponents becomes the whole store, and
 * lookups scan it by id. Single saves, removal and clearing do nothing and report false.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.cache.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * 组件信息仓库，仅在内存中保存组件列表
 *
 */
public class MemoryComponentRepository implements ComponentStore {

    /**
     * Holds the caller's list reference rather than a copy, so later changes to that list show up
     * here. It stays null until saveComponents is called.
     */
    private List<Component> components;

    @Override
    public boolean saveComponent(Component comp) {
        // do nothing
        return false;
    }

    @Override
    public boolean saveComponents(List<Component> comps) {
        this.components = comps;
        return true;
    }

    @Override
    public Component loadComponent(String id) throws StoreException {
        // An empty id, or a store with no saved list, gives null. Otherwise the first component
        // whose id matches is returned.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Component> components = loadAll();
        if (components == null) {
            return null;
        }
        for (Component component : components) {
            if (id.equals(component.getId())) {
                return component;
            }
        }

        return null;
    }

    @Override
    public Component findComponent(String id) {
        // findComponent and listAll return null instead of passing on any exception from the
        // loading methods.
        try {
            return loadComponent(id);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<Component> loadAll() throws StoreException {
        return components;
    }

    @Override
    public List<Component> listAll() {
        try {
            return loadAll();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean clear() {
        return false;
    }

    @Override
    public boolean saveComponentSafely(Component comp) {
        return false;
    }

    @Override
    public boolean removeComponent(String id) {
        return false;
    }

}
