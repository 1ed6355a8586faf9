/*
 * Installs one preset component into the store, reporting a DownloadResult to its callback. It
 * returns true with code 0 when the stored copy equals it or passes needsUpdate against it. When
 * nothing is stored and its config already loads, only the store is written. Otherwise
 * ComponentAssembler extracts its files, and the component is saved only when a file results.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentLoader;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import java.io.File;

public class PresetDownloadTask extends AssembleTask<PresetComponent> {

    public PresetDownloadTask(PresetComponent config,
                              ComponentLoader.LoadListener callback, int priority) {
        super(config, callback, priority);
    }

    @Override
    public Object call() throws Exception {
        return download();
    }

    public Boolean download() throws Exception {
        String id = component.getId();
        ComponentManager comManager = ComponentManager.getInstance();
        Component installed = comManager.getStoredComponent(id);

        // 判断是否有安装新版本
        if(installed != null && installed.loadConfigIfAbsent() &&
                (installed.needsUpdate(component) || component.equals(installed))) {
            if(callback != null) {
                callback.onResult(id, true, new DownloadResult(0));
            }
            return true;
        }

        // 安装离线包到沙盒
        if(installed == null && component.loadConfigIfAbsent()) {
            // Reached only when nothing is stored; the result follows the store write, still with
            // code 0.
            boolean ret = ComponentManager.getInstance().saveToStore(component);
            if(callback != null) {
                callback.onResult(id, ret, new DownloadResult(0));
            }
            return ret;
        }

        // 释放内置组件到沙盒
        ComponentAssembler manager = new ComponentAssembler(HybridEnv.getApplication(),
                ComponentManager.getInstance());
        // Used when a stored copy needs replacing or this component's config cannot load yet.
        File file = manager.assemblePreset(component);

        if(file != null && file.exists()) {
            boolean ret = ComponentManager.getInstance().saveToStore(component);

            if(callback != null) {
                // Trace: extracted and saved gives 1, extracted but save failed gives 2, and no
                // extracted file gives 4 below.
                DownloadResult result = new DownloadResult(ret ? 1 : 2);
                callback.onResult(id, ret, result);
            }

            return ret;
        } else {
            if(callback != null) {
                callback.onResult(id, false, new DownloadResult(4));
            }
            return false;
        }
    }
}
