/*
 * Holds the path-to-RouteEntry table used for lookups. The constructor builds a RouteLoader class
 * name for each module and loads that class by reflection. Each loader then fills the map. After
 * that, route reads the table and put adds or replaces entries at run time.
 */
package com.ximalaya.ting.android.kidknowledge.router;

import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteEntry;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteHandler;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteLoader;

import java.util.HashMap;
import java.util.Map;

public final class Router$$Handler implements NoProguard, RouteHandler {
    /**
     * Each name is appended to the loader class prefix, so "kidapp" loads Router$$Route$$kidapp;
     * renaming either side breaks the match.
     */
    private static final String[] routeModules = new String[]{"kidapp"};
    private Class DEFAULT = null;
    private Map<String, RouteEntry> routes = new HashMap<String, RouteEntry>();

    public Router$$Handler() {
        String[] modules = routeModules;
        int count = modules.length;

        // Load the generated route table of each module by reflection
        for(int i = 0; i < count; ++i) {
            String module = modules[i];

            try {
                Class<?> clazz = Class.forName("com.ximalaya.ting.android.kidknowledge.router.Router$$Route$$" + module);
                if (RouteLoader.class.isAssignableFrom(clazz)) {
                    ((RouteLoader)clazz.newInstance()).route(this.routes);
                }
            } catch (Exception e) {
                // A missing or failing loader is printed and skipped, so the handler is still
                // built but without that module's routes.
                e.printStackTrace();
            }
        }

    }

    @Override
    public final RouteEntry route(String path) {
        return this.routes.get(path);
    }

    @Override
    public final void put(RouteEntry entry) {
        this.routes.put(entry.path, entry);
    }

    @Override
    public final Class getDefaultActivity() {
        return this.DEFAULT;
    }

    @Override
    public final String getScheme() {
        return "bily";
    }
}
