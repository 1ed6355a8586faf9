/*
 * Mutable record of one route: its path key, whether it needs login, and target activity and
 * fragment classes, either of which Router accepts as null.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

public class RouteEntry {
    public String path;
    public boolean requireLogin;
    public Class activity;
    public Class fragment;

    public RouteEntry(String path, boolean requireLogin, Class activity, Class fragment) {
        this.path = path;
        this.requireLogin = requireLogin;
        this.activity = activity;
        this.fragment = fragment;
    }
}
