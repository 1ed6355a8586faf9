/*
 * Holds the components loaded for hybrid views in a lazily created map keyed by id, next to a set
 * of weak references to the views using them. Views join through bindView and leave through
 * unbindView. Both call pruneViews, which drops references to collected views and to the given
 * view. When a prune leaves the set empty, the component map is emptied, so cached components
 * outlive only as many views as are still registered.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

class ComponentCache {
    private Map<String, Component> components;

    /**
     * View 的引用关系用作缓存的清除
     */
    private HashSet<WeakReference<HybridView>> viewRefs;

    public boolean containsComponent(String compId) {
        // Returns false until the first putComponent creates the map.
        return components == null ? false : components.containsKey(compId);
    }

    public void putComponent(Component comp) {
        // Components with a null or empty id are dropped silently, so every key is non-empty; a
        // later component with the same id replaces the earlier one.
        if (comp == null || TextUtils.isEmpty(comp.getId())) {
            return;
        }
        if (components == null) {
            components = new HashMap<>();
        }
        components.put(comp.getId(), comp);
    }

    public Component getComponent(String compId) {
        return TextUtils.isEmpty(compId) ? null : components != null ? components.get(compId) : null;
    }

    public Component removeComponent(String compId) {
        return TextUtils.isEmpty(compId) ? null : components != null ? components.remove(compId) : null;
    }

    public void clear() {
        if (components != null) {
            components.clear();
        }
    }

    public void bindView(HybridView view) {
        if (view == null) {
            return;
        }
        if (viewRefs == null) {
            viewRefs = new HashSet<>();
        }
        // Pruning first removes an older reference to this same view, so binding twice keeps one
        // entry (WeakReference compares by identity, so the set alone would not collapse them). If
        // this view was the only one bound, the prune empties the set and clears the map before
        // the new reference is added.
        pruneViews(view);
        viewRefs.add(new WeakReference<>(view));
    }

    public void unbindView(HybridView view) {
        if (view == null || viewRefs == null) {
            return;
        }
        pruneViews(view);
    }

    private void pruneViews(HybridView view) {
        for (Iterator<WeakReference<HybridView>> itr = viewRefs.iterator(); itr.hasNext(); ) {
            final HybridView v = itr.next().get();
            // A null referent means the view was garbage-collected; the == check removes only this
            // exact instance.
            if (v == null || v == view) {
                itr.remove();
            }
        }
        if (viewRefs.size() == 0) { // 最后一个 View 解除绑定后，释放缓存
            clear();
        }
    }

}
