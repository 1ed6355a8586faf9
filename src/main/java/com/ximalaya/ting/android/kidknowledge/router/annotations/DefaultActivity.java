/*
 * Empty class; Route and RouteConfig use it as their default activity value.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

public final class DefaultActivity {

}
