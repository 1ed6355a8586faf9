/*
 * Starts a screen for a route request along one of two paths chosen by its type. http and https
 * URLs go to a fixed in-app web-page deep link, with the URL as the "url" extra, while xmcorp URLs
 * are launched directly as view intents. startIntent launches from the fragment if one is set,
 * else from the activity, else from the application; buildCourseUrl produces a URL that the xmcorp
 * path accepts.
 */
package com.ximalaya.kidknowledge.service.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.app.MainApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RouteUtils {

    public static class RouteRequest {
        @Retention(RetentionPolicy.SOURCE)
        public @interface RouteType {
        }

        public static final int TYPE_HTTP = 1;
        public static final int TYPE_XMCORP = 2;

        public int type;
        public String url;
        public Activity activity;
        public Fragment fragment;
    }

    /**
     * Returns true only once a start was issued; a null request, an unknown type or a scheme that
     * does not match the type gives false, e.g. TYPE_HTTP with an xmcorp URL never tries the
     * xmcorp branch.
     */
    public static boolean navigate(RouteRequest request) {
        if (request == null) {
            return false;
        }
        if (request.type == RouteRequest.TYPE_HTTP) {
            if (isHttpUrl(request.url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                intent.putExtra("url", request.url);
                startIntent(request, intent);
                return true;
            }
        } else if (request.type == RouteRequest.TYPE_XMCORP && isXmcorpUrl(request.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.url));
            startIntent(request, intent);
            return true;
        }
        return false;
    }

    public static String buildCourseUrl(long courseId) {
        return "xmcorp://main?msgType=1&courseId=" + courseId;
    }

    private static boolean isXmcorpUrl(String url) {
        return !TextUtils.isEmpty(url) && "xmcorp".equals(Uri.parse(url).getScheme());
    }

    private static void startIntent(RouteRequest request, Intent intent) {
        if (request == null) {
            return;
        }
        if (request.fragment != null) {
            request.fragment.startActivity(intent);
        } else if (request.activity != null) {
            request.activity.startActivity(intent);
        } else {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; setFlags
            // replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().startActivity(intent);
        }
    }

    private static boolean isHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto:x are rejected before the scheme is compared, and the
            // comparison is case-sensitive, so "HTTP" fails.
            if (uri != null && !uri.isOpaque()) {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

}
