/*
 * Singleton that turns an implicit Intent whose data URI names a registered route into an explicit
 * activity Intent, then starts it. The first getInstance builds the generated Router$$Handler by
 * reflection, falls back to a DefaultRouteHandler, and caches that handler's scheme and default
 * activity. Both open overloads call resolveIntent, which checks the scheme, looks up the URI host
 * as a path, copies query parameters into extras and swaps in the login intent when needed. The
 * login checker and interceptor are optional and read on every call.
 */
package com.ximalaya.ting.android.kidknowledge.router.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteEntry;
import com.ximalaya.ting.android.kidknowledge.router.annotations.RouteHandler;

import java.util.Set;

public class Router {
    private static final String TAG = "d";
    private String scheme;
    private Class defaultActivity;
    private RouteHandler handler;
    private LoginChecker loginChecker;
    private RouteInterceptor interceptor;

    /**
     * A missing class, a failed instantiation or a class that is not a RouteHandler leaves handler
     * null; the fallback below then installs a DefaultRouteHandler, so handler is never null after
     * construction.
     */
    private Router() {
        try {
            Class<RouteHandler> clazz = (Class<RouteHandler>) Class.forName("com.ximalaya.ting.android.kidknowledge.router.Router$$Handler");
            if (RouteHandler.class.isAssignableFrom(clazz)) {
                handler = clazz.newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, "get router fail");
        }

        if (handler == null) {
            handler = new DefaultRouteHandler();
        }

        scheme = handler.getScheme();
        defaultActivity = handler.getDefaultActivity();
    }

    /**
     * The JVM runs Holder's static initializer once, on the first getInstance call, so one Router
     * is built lazily even under concurrent calls.
     */
    private static class Holder {
        private static final Router INSTANCE = new Router();
    }

    public static Router getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns false for null arguments or when no activity matches. From an Activity, req is
     * passed to startActivityForResult. From any other Context req is unused and
     * FLAG_ACTIVITY_NEW_TASK is added, because Android requires a new task outside an Activity
     * context.
     */
    public boolean open(Context context, Intent intent, int req) {
        if (context == null || intent == null) {
            return false;
        }
        intent = resolveIntent(context, intent);

        // A _login extra, set by resolveIntent or by the caller, triggers a second check. If the
        // user is still logged out, the freshly resolved login intent is started with req -1, and
        // a negative request code returns no result.
        if (intent.getBooleanExtra("_login", false)) {
            if (loginChecker != null && !loginChecker.isLoggedIn()) {
                intent = resolveIntent(context, loginChecker.getLoginIntent());
                req = -1;
            }
        }
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, req);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Same flow as the Context overload, but a fragment with no host activity returns false. The
     * host activity resolves the intent, and results go to the fragment.
     */
    public boolean open(Fragment fragment, Intent intent, int req) {
        if (fragment == null || intent == null) {
            return false;
        }
        FragmentActivity context = fragment.getActivity();
        if (context == null) {
            return false;
        }
        intent = resolveIntent(context, intent);

        if (intent.getBooleanExtra("_login", false)) {
            if (loginChecker != null && !loginChecker.isLoggedIn()) {
                intent = resolveIntent(context, loginChecker.getLoginIntent());
                req = -1;
            }
        }
        try {
            fragment.startActivityForResult(intent, req);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    public Intent resolveIntent(Context context, Intent intent) {
        if (handler != null && intent != null && intent.getComponent() == null) {
            Uri uri = intent.getData();

            // Host and query lookups need a hierarchical URI, so a missing URI or an opaque one
            // such as mailto:a@b passes through unchanged.
            if (uri == null || uri.isOpaque()) {
                return intent;
            }

            if (!TextUtils.isEmpty(scheme)) {
                String routeScheme = uri.getScheme();

                if (!scheme.equals(routeScheme)) {
                    return intent;
                }
            }

            // The intent returned by preRoute replaces the current one, but uri was read earlier,
            // so changing the data in preRoute does not change the path looked up.
            if (interceptor != null) {
                intent = interceptor.preRoute(context, intent);
            }
            String path = uri.getHost();
            RouteEntry entry = handler.route(path);

            if (entry != null) {
                // Login is required by the entry or by a _login=true query parameter; the extra
                // lets open() repeat the check.
                boolean login = entry.requireLogin || uri.getBooleanQueryParameter("_login", false);
                if (login) {
                    intent.putExtra("_login", true);
                    if (loginChecker != null && !loginChecker.isLoggedIn()) {
                        // Logged out: the resolved login intent replaces the target (keeping the
                        // caller's flags), and postRoute for the original is skipped.
                        return resolveIntent(context, loginChecker.getLoginIntent().addFlags(intent.getFlags())).putExtra("_login", true);
                    }
                }
                // The entry's own activity wins; if it and the default are both null, the intent
                // gets no component.
                Class clazz = entry.activity == null ? defaultActivity : entry.activity;
                if (clazz != null) {
                    intent.setClass(context, clazz);
                }
                if (entry.fragment != null) {
                    intent.putExtra("_fragment", entry.fragment);
                }
                // Each query parameter becomes a String extra and overwrites any extra with the
                // same name: id=5 gives extra "id" with the value "5".
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null) {
                    for (String key : keys) {
                        intent.putExtra(key, uri.getQueryParameter(key));
                    }
                }
            }
            // Runs even when no entry matched the path.
            if (interceptor != null) {
                intent = interceptor.postRoute(context, intent);
            }
        }
        return intent;
    }

    public void setLoginChecker(LoginChecker loginChecker) {
        this.loginChecker = loginChecker;
    }

    public void setInterceptor(RouteInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Delegates to the handler; with DefaultRouteHandler, a repeated path replaces the earlier
     * entry.
     */
    public void addRoute(String path, boolean login, Class activity, Class fragment) {
        handler.put(new RouteEntry(path, login, activity, fragment));
    }
}
