/*
 * Fallback RouteHandler that keeps routes in a HashMap keyed by path, so a later put with the same
 * path replaces the earlier entry and an unknown path returns null. Its empty scheme makes Router
 * accept any URI scheme, and its null default activity leaves entries without an activity unbound
 * to a class.
 */
package com.ximalaya.ting.android.kidknowledge.router.impl;

import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteEntry;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteHandler;

import java.util.HashMap;

public class DefaultRouteHandler implements RouteHandler {
    private HashMap<String, RouteEntry> routes = new HashMap<>();

    @Override
    public RouteEntry route(String path) {
        return this.routes.get(path);
    }

    @Override
    public void put(RouteEntry entry) {
        this.routes.put(entry.path, entry);
    }

    @Override
    public Class getDefaultActivity() {
        return null;
    }

    @Override
    public String getScheme() {
        return "";
    }
}
