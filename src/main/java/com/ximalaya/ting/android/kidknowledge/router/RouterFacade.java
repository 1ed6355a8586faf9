/*
 * Static entry points for routing, each forwarding to Router.getInstance(). Two setters install a
 * LoginChecker and a RouteInterceptor. Four navigate methods open a target Intent, resolveIntent
 * returns the router's resolved Intent, and registerRoute adds a path at run time.
 */
package com.ximalaya.ting.android.kidknowledge.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.kidknowledge.router.impl.LoginChecker;
import com.ximalaya.ting.android.kidknowledge.router.impl.Router;
import com.ximalaya.ting.android.kidknowledge.router.impl.RouteInterceptor;

public class RouterFacade {

    /**
     * 注册拦截器
     *
     */

    public static void registerInterceptor(LoginChecker loginChecker) {
        // Stores the LoginChecker on the router; the RouteInterceptor is installed by
        // registerCallback instead.
        Router.getInstance().setLoginChecker(loginChecker);
    }

    /**
     * 注册Activity 启动回调
     *
     */
    public static void registerCallback(RouteInterceptor callback) {
        Router.getInstance().setInterceptor(callback);
    }

    /**
     * @param target 跳转地址 如bily://home/？parm1=v1&parm2=v2
     *
     */
    public static boolean navigate(Context context, Intent target) {
        // Plain navigation passes -1 as the request code, where the ForResult variants pass the
        // caller's requestCode.
        return Router.getInstance().open(context, target, -1);
    }

    /**
     * @param target 跳转地址 如bily://home/？parm1=v1&parm2=v2
     *
     */
    public static boolean navigate(Fragment context, Intent target) {
        return Router.getInstance().open(context, target, -1);
    }

    /**
     * @param target 跳转地址 如bily://home/？parm1=v1&parm2=v2
     *
     */
    public static boolean navigateForResult(Activity context, Intent target, int requestCode) {
        return Router.getInstance().open(context, target, requestCode);
    }

    /**
     * @param target 跳转地址 如bily://home/？parm1=v1&parm2=v2
     *
     */
    public static boolean navigateForResult(Fragment context, Intent target, int requestCode) {
        return Router.getInstance().open(context, target, requestCode);
    }

    public static Intent resolveIntent(Context context, Intent target) {
        return Router.getInstance().resolveIntent(context, target);
    }

    /**
     * 纯运行时增加Router匹配  这里传入的是一个path字符串
     *
     */

    public static void registerRoute(@NonNull String path, boolean interceptor, Class activity, Class fragmentClass) {
        // Adds to the instance from Router.getInstance(), the same call the navigate methods use,
        // so register a path before navigating to it.
        Router.getInstance().addRoute(path, interceptor, activity, fragmentClass);
    }
}
