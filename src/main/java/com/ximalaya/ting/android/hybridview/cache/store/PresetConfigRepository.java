/*
 * Read-only ComponentStore backed by the JSON asset comps/presetconfig. Every query reopens and
 * parses the asset and returns the component whose id is "index", if any, first, followed by the
 * rest in file order. The write and remove operations do nothing and return false.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.cache.ComponentStore;
import com.ximalaya.ting.android.hybridview.cache.parser.ComponentJsonParser;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 预加载的组件配置仓库，在assets目录下的comps/presetconfig
 */
public class PresetConfigRepository implements ComponentStore {
    private static String TAG = "comp_preset_repo";
    /**
     * Asset path relative to the assets root; it is read again on every loadAll.
     */
    private String presetConfigPath = "comps/presetconfig";
    private Context context;

    public PresetConfigRepository(Context context) {
        this.context = context;
    }

    @Override
    public boolean saveComponent(Component comp) {
        // do nothing
        return false;
    }

    @Override
    public boolean saveComponents(List<Component> comps) {
        // do nothing
        return false;
    }

    @Override
    public Component loadComponent(String id) {
        // An empty id returns null before any parsing. loadAll never returns null, so the scan
        // below needs no null check.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Component> components = loadAll();
        for (Component component : components) {
            if (component.getId().equals(id)) {
                return component;
            }
        }
        return null;
    }

    @Override
    public Component findComponent(String id) {
        return loadComponent(id);
    }

    @Override
    public List<Component> loadAll() {
        InputStream is = null;
        List<Component> components = null;
        try {
            is = context.getAssets().open(presetConfigPath);
            String config = StreamUtil.toText(is);
            List<Component> comps = ComponentJsonParser.parse(config);
            components = new ArrayList<>();
            // A null parse result counts as size 0, which skips both loops and leaves the list
            // empty.
            int size = comps == null ? 0: comps.size();
            if (size >= 1) {
                Component root = null;
                for (int i = 0; i < size; i++) {
                    // Only the first component with id "index" is moved to the front, and the
                    // second loop skips every "index" entry, so duplicates are dropped. Example:
                    // ids [a, index, b, index] become [index, a, b].
                    if ("index".equals(comps.get(i).getId())) {
                        root = comps.get(i);
                        break;
                    }
                }
                if (root != null) {
                    components.add(root);
                }
            }

            for (int i = 0; i < size; i++) {
                if (!"index".equals(comps.get(i).getId())) {
                    components.add(comps.get(i));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "preset config query failed!", e);
        } finally {
            StreamUtil.closeQuietly(is);
        }
        if (components == null) {
            return new ArrayList<>();
        }
        return components;
    }

    @Override
    public List<Component> listAll() {
        return loadAll();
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
