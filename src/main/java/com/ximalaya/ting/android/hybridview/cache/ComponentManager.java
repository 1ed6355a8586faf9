/*
 * Process-wide entry point to components, built once from the application that HybridEnv holds. It
 * combines a SQLite store of installed components, a MemoryComponentRepository, a
 * PresetConfigRepository and a debug store used only while HybridEnv.isCacheStale() is true. It
 * also keeps a ComponentCache of loaded components that lasts as long as bound views do.
 * Installing writes files through ComponentAssembler and then the database, while loading is
 * handed to ComponentPreloader.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.assemble.ComponentAssembler;
import com.ximalaya.ting.android.hybridview.assemble.ComponentExecutor;
import com.ximalaya.ting.android.hybridview.assemble.ComponentPreloader;
import com.ximalaya.ting.android.hybridview.assemble.DownloadResult;
import com.ximalaya.ting.android.hybridview.cache.store.DatabaseComponentStore;
import com.ximalaya.ting.android.hybridview.cache.store.DebugComponentStore;
import com.ximalaya.ting.android.hybridview.cache.store.MemoryComponentRepository;
import com.ximalaya.ting.android.hybridview.cache.store.PresetConfigRepository;
import com.ximalaya.ting.android.hybridview.component.CompConfig;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ComponentManager {

    private Context appContext;
    private String externalDir, internalDir;
    private ComponentStore dbStore, presetStore, fileStore;
    private ComponentStore debugStore;
    private ComponentCache componentCache;        /* 下载的组件 cache*/
    /**
     * Set by the first startLoading call so later calls return at once.
     */
    private volatile boolean loadStarted;

    public static ComponentManager getInstance() {
        return SingletonHolder.instance;
    }

    private ComponentManager() {
        appContext = HybridEnv.getApplication();
        // Components are kept under a "comps" folder both in the app's external files directory
        // and in its internal files directory.
        externalDir = new File(appContext.getExternalFilesDir(null), "comps").getAbsolutePath();
        internalDir = appContext.getFileStreamPath("comps").getAbsolutePath();
        dbStore = new DatabaseComponentStore(appContext);
        presetStore = new MemoryComponentRepository();
        fileStore = new PresetConfigRepository(appContext);
        componentCache = new ComponentCache();
    }

    public String getExternalDir() {
        return externalDir;
    }

    public String getInternalDir() {
        return internalDir;
    }

    /**
     * Returns a "debug/comps" path under the external cache directory only while
     * HybridEnv.isCacheStale() is true, otherwise null, so callers must handle null.
     */
    public String getDebugDir() {
        if (HybridEnv.isCacheStale()) {
            return appContext.getExternalCacheDir().getAbsolutePath() + File.separator +
                    "debug" + File.separator + "comps";
        } else {
            return null;
        }
    }

    public boolean containsComponent(String compId) {
        return componentCache.containsComponent(compId);
    }

    public Component getCachedComponent(String compId) {
        return componentCache.getComponent(compId);
    }

    /**
     * The database store checks its own map first; the result is then also put in the view-bound
     * ComponentCache. A miss returns null and caches nothing.
     */
    public Component loadFromDatabase(String compId) {
        if (TextUtils.isEmpty(compId)) {
            return null;
        }
        Component ret = dbStore.findComponent(compId);
        return cacheComponent(ret);
    }

    protected Component cacheComponent(Component comp) {
        if (comp == null) {
            return null;
        }
        componentCache.putComponent(comp);
        return comp;
    }

    public Component removeCached(String compId) {
        return componentCache.removeComponent(compId);
    }

    public boolean existsInDatabase(String compId) {
        return dbStore.findComponent(compId) != null;
    }

    public Component getStoredComponent(String compId) {
        return dbStore.findComponent(compId);
    }

    public List<Component> getStoredComponents() {
        return dbStore.listAll();
    }

    /**
     * The view cache is evicted even when no database row exists, but the result is true only if a
     * row was deleted.
     */
    public boolean deleteComponent(String compId) {
        if (TextUtils.isEmpty(compId)) {
            return false;
        }
        removeCached(compId);
        return dbStore.removeComponent(compId);
    }

    public Component getPresetComponent(String compId) {
        return presetStore.findComponent(compId);
    }

    public List<Component> getPresetComponents() {
        return presetStore.listAll();
    }

    public void startLoading() {
        if (loadStarted) {
            return;
        }
        // The preloader gets empty callbacks, so results and progress are not reported to any
        // caller from here.
        loadStarted = true;
        new ComponentPreloader(appContext, fileStore,
                dbStore, this
        ).addListener(new ComponentLoader.LoadListener() {
            @Override
            public void onResult(String id, boolean isCard, DownloadResult ret) {

            }

            @Override
            public void onProgress(String compId, int total, long totalDownloaded, long bytesDownloaded) {

            }
        });
    }

    public void loadComponent(String compId, ComponentLoader.LoadListener listener) {
        // Each call builds its own preloader with this manager's stores.
        new ComponentPreloader(appContext, fileStore, dbStore, this).load(compId, listener);
    }

    public Component getFileComponent(String compId) {
        return fileStore.findComponent(compId);
    }

    /**
     * Merges the given list with the components already in the memory store through a HashSet, so
     * duplicates collapse by Component equality and order is lost. It writes the merged list back
     * and hands only the given list to ComponentExecutor. Synchronization keeps two merges from
     * overwriting each other's additions. An empty list rewrites the store but installs nothing.
     */
    public synchronized void saveComponents(List<Component> comps) {
        if (comps == null) {
            return;
        }
        List<Component> dbComps = presetStore.listAll();
        if (dbComps == null) {
            presetStore.saveComponents(comps);
        } else {
            HashSet<Component> newList = new HashSet<>(dbComps);
            newList.addAll(comps);
            presetStore.saveComponents(new ArrayList<>(newList));
        }

        if (comps != null && comps.size() > 0) {
            ComponentExecutor.getInstance().installAll(comps);
        }
    }

    public void addDebugComponent(String id, String url) {
        // Outside the debug state this call does nothing.
        if (HybridEnv.isCacheStale()) {
            DebugComponent dbg = new DebugComponent(id, url);
            ComponentExecutor.getInstance().installDebugComponent(dbg);
        }
    }

    /**
     * 获取 debug 模式下的临时 component，注意此组件仅是一个壳，且不会保存到数据库中
     *
     * @param compId component id
     */
    public Component getDebugComponent(String compId) {
        if (HybridEnv.isCacheStale()) {
            // The debug store is created on the first call made while the debug state holds.
            if (debugStore == null) {
                debugStore = new DebugComponentStore();
            }
            return debugStore.findComponent(compId);
        }
        return null;
    }

    public void writeToDatabase(Component comp) {
        if (comp == null || dbStore == null) {
            return;
        }
        // The cast relies on dbStore being the DatabaseComponentStore set in the constructor. Only
        // the record row is written.
        DatabaseComponentStore store = (DatabaseComponentStore) dbStore;
        store.writeComponent(comp);
    }

    public void clearCache() {
        componentCache.clear();
    }

    public void resetCache() {
        clearCache();
    }

    public boolean installComponent(File compFile, Component newComp) throws Exception {
        ComponentAssembler assembler = new ComponentAssembler(HybridEnv.getApplication(), this);
        // Old versions are cleared only when both the file install and the database save return
        // true. Exceptions from either step propagate to the caller.
        if (assembler.install(compFile, newComp) && dbStore.saveComponent(newComp)) {
            assembler.clearOldVersions(newComp);    // 这里安装之后，清理掉其余的旧的版本
            return true;
        }
        return false;
    }

    public boolean saveToStore(Component comp) {
        if (dbStore != null) {
            return dbStore.saveComponentSafely(comp);
        }
        return false;
    }

    /**
     * Unbinding or collecting the last bound view empties these cached components on the next
     * prune.
     */
    public void bindView(HybridView view) {
        componentCache.bindView(view);
    }

    public void unbindView(HybridView view) {
        componentCache.unbindView(view);
    }

    /**
     * Looks for a non-empty degrade URL first in the memory store, then in the config-file store.
     * If the memory store has the id with an empty URL, the file store's URL is returned. Returns
     * null when neither has one or the id is empty.
     */
    public String getComponentUrl(String compId) {
        if (!TextUtils.isEmpty(compId)) {
            Component comp = presetStore.findComponent(compId);
            String uri = comp == null ? null : comp.getDegradeUrl();
            if (TextUtils.isEmpty(uri)) {
                comp = fileStore.findComponent(compId);
                uri = comp == null ? null : comp.getDegradeUrl();
            }
            return uri;
        }
        return null;
    }

    /**
     * Builds a from-to map from the mapping in each stored component's config, read with
     * getConfig(false). When two components share a "from", the later one in list order wins. With
     * nothing stored the map is empty.
     */
    public Map<String, String> getUrlMappings() {
        Map<String, String> mappings = new HashMap<>();

        List<Component> comps = getStoredComponents();
        if (comps != null && comps.size() > 0) {
            CompConfig config;
            for (Component comp : comps) {
                config = comp.getConfig(false);
                if (config != null && config.getMapping() != null) {
                    mappings.put(config.getMapping().getFrom(), config.getMapping().getTo());
                }
            }
        }

        return mappings;
    }

    /**
     * Class initialization runs the constructor once, on the first getInstance call, even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        private static final ComponentManager instance = new ComponentManager();
    }

}
