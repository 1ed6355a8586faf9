/*
 * Storage contract for components keyed by id. The load and save methods throw checked store
 * exceptions, and find, listAll and saveComponentSafely are their non-throwing forms; in the shown
 * stores these return null or false when the throwing form fails.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.cache.store.StoreException;
import com.ximalaya.ting.android.hybridview.cache.store.StoreWriteException;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

public interface ComponentStore {

    Component loadComponent(String id) throws StoreException;

    Component findComponent(String id);

    List<Component> loadAll() throws StoreException;

    List<Component> listAll();

    boolean saveComponent(Component comp) throws StoreWriteException;

    boolean saveComponentSafely(Component comp);

    boolean saveComponents(List<Component> comps);

    boolean clear();

    boolean removeComponent(String id);
}
