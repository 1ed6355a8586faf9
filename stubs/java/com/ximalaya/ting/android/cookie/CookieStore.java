package com.ximalaya.ting.android.cookie;

import android.content.Context;

import com.ximalaya.ting.android.network.util.CookieBridge;

/**
 * Stand-in for the maker's cookie-store library, which is not served: the members the app calls, kept on the app's
 * own CookieBridge (the web view's cookie manager), so that cookies set here are the ones the requests and pages read.
 */
public class CookieStore {

    private static CookieStore sInstance;

    private final CookieBridge bridge;
    private boolean enabled = true;

    private CookieStore(Context context) {
        bridge = CookieBridge.getInstance(context.getApplicationContext());
    }

    public static synchronized CookieStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieStore(context);
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        bridge.setAcceptCookie(enabled);
    }

    public void setCookieEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setAcceptCookie(boolean accept) {
        setEnabled(accept);
    }

    public void setCookie(String url, String cookie) {
        if (enabled) {
            bridge.setCookie(url, cookie);
        }
    }

    public String getCookie(String url) {
        return bridge.getCookie(url);
    }

    public void removeAllCookies() {
        bridge.removeAllCookies();
    }

    public void clear() {
        bridge.removeAllCookies();
    }

    public void sync() {
        bridge.sync();
    }

    public void flush() {
        bridge.sync();
    }

    public void save() {
        bridge.sync();
    }
}
