/*
 * Names used to reach generated routing code: Router loads ROUTER_PACKAGE + "." +
 * HANDLER_CLASS_NAME by reflection, and the four method-name constants match the methods declared
 * in RouteHandler.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

public final class RouteConstants {
    public static final String ROUTER_PACKAGE = "com.ximalaya.ting.android.kidknowledge.router";
    public static final String ROUTE_CLASS_PREFIX = "Router$$Route$$";
    public static final String HANDLER_CLASS_NAME = "Router$$Handler";
    public static final String ROUTE_METHOD_NAME  = "route";
    public static final String PUT_METHOD_NAME  = "put";
    public static final String GET_SCHEME_METHOD_NAME  = "getScheme";
    public static final String GET_DEFAULT_ACTIVITY_METHOD_NAME  = "getDefaultActivity";
}
