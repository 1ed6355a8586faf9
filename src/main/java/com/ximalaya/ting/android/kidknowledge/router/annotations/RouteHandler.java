/*
 * Route table contract: lookup and store by path, plus the scheme and default activity that Router
 * reads once.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

public interface RouteHandler {
    RouteEntry route(String path);
    void put(RouteEntry entry);
    Class getDefaultActivity();
    String getScheme();
}
