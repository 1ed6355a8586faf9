/*
 * Contract for filling a path-to-RouteEntry map with route entries.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

import java.util.Map;

public interface RouteLoader {
    void route(Map<String, RouteEntry> routes);
}
