/*
 * ComponentLoader that installs the built-in (preset) components. load() queues the named preset
 * on ComponentExecutor at high priority, then every other preset at normal priority, all reporting
 * to the same listener; addListener is load with no name. PreloadTask, an AsyncTask, holds a
 * background version of the same check: under the shared lock it compares presets with the
 * installed store and either records a preset whose config already loads or extracts it with
 * ComponentAssembler before recording it.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.cache.ComponentLoader;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.ComponentStore;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ComponentPreloader implements ComponentLoader {

    private Context context;
    // 内置组件列表
    private ComponentStore presetComponents;
    // 已安装的组件列表
    private ComponentStore installedComponents;

    /**
     * Extracts preset component files into the sandbox.
     */
    private ComponentAssembler fileLocator;

    /**
     * Serializes PreloadTask runs so two tasks never update the installed store at once.
     */
    private Object lock = new Object();
    private PreloadTask preloadTask;

    public ComponentPreloader(Context context, ComponentStore presetComponents, ComponentStore installedComponents,
                              ComponentManager manager) {
        this.context = context;
        this.presetComponents = presetComponents;
        this.installedComponents = installedComponents;

        fileLocator = new ComponentAssembler(context, manager);
    }

    @Override
    public void addListener(LoadListener cb) {
        load(null, cb);
    }

    @Override
    public void load(String name, LoadListener listener) {
        // 优先加载组件
        if(name != null) {
            // Assumes the preset store holds PresetComponent objects; an unknown name yields null,
            // which downloadPresetComponent ignores.
            PresetComponent priorityComponent = (PresetComponent) presetComponents.findComponent(name);
            ComponentExecutor.getInstance().downloadPresetComponent(priorityComponent, listener, true);
        }

        List<Component> comps = presetComponents.listAll();
        if(comps != null) {
            for (Component comp : comps) {
                // Skips the named component so it is not queued again at normal priority; with a
                // null name every preset is queued.
                if(comp != null && !comp.getId().equals(name)) {
                    ComponentExecutor.getInstance().downloadPresetComponent(
                            (PresetComponent) comp, listener, false);
                }
            }
        }
    }

    @Override
    public synchronized void reload(String name, LoadListener listener) {
    }

    @Override
    public boolean isLoading() {
        return preloadTask == null ? false : preloadTask.isRunning();
    }

    @Override
    public boolean isLoaded(String name) {
        return false;
    }

    private class PreloadTask extends AsyncTask<String, Void, Boolean> {
        private LoadListener listener;
        private HashMap<String, Component> componentCache;
        /**
         * Set in onPreExecute and cleared after the listener is told, so isLoading covers the
         * whole run.
         */
        private AtomicBoolean running = new AtomicBoolean();
        private String componentName;

        PreloadTask(String name, LoadListener listener) {
            this.listener = listener;
            this.componentName = name;
        }

        @Override
	    protected void onPreExecute() {
            running.set(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            synchronized (lock) {
                if(TextUtils.isEmpty(componentName)) {
                    List<Component> comps = presetComponents.listAll();
                    // An empty preset list counts as success.
                    if (comps == null || comps.isEmpty()) return true;

                    for (Component comp: comps) {
                        updateComponent(comp);
                    }
                } else {
                    updateComponent(presetComponents.findComponent(componentName));
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            notifyResult(success);
        }

        /**
         * The listener gets the component name, null for a full run, and no DownloadResult.
         */
        protected void notifyResult(Boolean success) {
            if(listener != null) {
                listener.onResult(componentName, success, null);
            }
            running.set(false);
        }

        public boolean isRunning() {
            return running.get();
        }

        /**
         * Returns false for non-preset input or when the installed copy reports needsUpdate, and
         * otherwise the store's save result, or true when nothing needed saving.
         */
        private boolean updateComponent(Component comp) {
            if(!PresetComponent.class.isInstance(comp)) return false;

            // Built once per task from the installed store and then kept current with each saved
            // preset, so later calls in a full run avoid relisting.
            if(componentCache == null) {
                componentCache = new HashMap<String, Component>();

                List<Component> comps = installedComponents.listAll();
                if(comps != null) {
                    for (Component c : comps) {
                        componentCache.put(c.getId(), c);
                    }
                }
            }

            Component installed = componentCache.get(comp.getId());

            // Trace: nothing installed, or installed without needsUpdate, continues here; an
            // installed copy with needsUpdate is left alone and returns false.
            if(installed == null || !installed.needsUpdate(comp)) {
                // Same component already installed with loadable config: nothing to do.
                if(comp.equals(installed) && installed.loadConfigIfAbsent()) return true;

                // Config already loadable, so the files exist and only the store entry is written.
                if (comp.loadConfigIfAbsent()) {
                    boolean success = installedComponents
                            .saveComponentSafely(comp);
                    componentCache.put(comp.getId(), comp);
                    return success;
                } else {
                    // 释放内置组件到沙盒
                    File file = fileLocator.assemblePreset((PresetComponent) comp);
                    // Extraction produced files, so the preset is recorded as installed.
                    if (file != null && file.exists()) {
                        boolean success = installedComponents
                                .saveComponentSafely(comp);
                        componentCache.put(comp.getId(), comp);
                        return success;
                    }
                }
                // Extraction that produced no file still reports true.
                return true;
            }

            return false;
        }
    }
}
