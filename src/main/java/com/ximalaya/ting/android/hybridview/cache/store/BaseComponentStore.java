/*
 * Gives store implementations a lazily created in-memory map from id to component, which
 * subclasses check before their backing storage and fill after it. Every helper tolerates a map
 * that was never created.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import com.ximalaya.ting.android.hybridview.cache.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseComponentStore implements ComponentStore {

    private Map<String, Component> components;

    protected Component getCachedComponent(String compId) {
        return components == null ? null : components.get(compId);
    }

    /**
     * Returns null rather than an empty list when nothing is cached, which
     * DatabaseComponentStore.loadAll treats as a miss. The list is new but holds the cached
     * instances themselves, so changing an element changes the cached component.
     */
    protected List<Component> getAllCached() {
        if (components == null || components.isEmpty()) {
            return null;
        }
        // 做了浅拷贝，需要注意使用方式
        List<Component> ret = new ArrayList<>(components.size());
        for (Component c : components.values()) {
            ret.add(c);
        }
        return ret;
    }

    protected void putCached(Component comp) {
        if (comp == null) {
            return;
        }
        if (components == null) {
            components = new HashMap<>();
        }
        // A later component with the same id replaces the earlier one in the map.
        components.put(comp.getId(), comp);
    }

    protected void putAllCached(List<Component> comps) {
        if (comps != null && !comps.isEmpty()) {
            for (Component c : comps) {
                putCached(c);
            }
        }
    }

    protected void removeCached(String compId) {
        if (components != null) {
            components.remove(compId);
        }
    }

    protected void clearCached() {
        if (components != null) {
            components.clear();
        }
    }

}
