/*
 * Serves the cookie interface inside the service's process by forwarding each call to the
 * CookieStore obtained from the application instance.
 */
package com.ximalaya.kidknowledge.service.cookie;

import android.os.RemoteException;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.cookie.CookieStore;

public class CookieSyncManager extends ICookieSyncManager.Stub {
    private CookieStore mCookieManager;
    public CookieSyncManager() {
        this.mCookieManager = CookieStore.getInstance(MainApplication.getInstance());
    }

    @Override
    public String getCookie(String url) throws RemoteException {
        return mCookieManager.getCookie(url);
    }

    @Override
    @Deprecated
    public void setCookie(String url, String cookie) throws RemoteException {
        // Cookie acceptance is switched on before every write, and sync and flush follow, so the
        // store is asked to save the value before the binder call returns.
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setCookie(url, cookie);
        mCookieManager.sync();
        mCookieManager.flush();
    }

    @Override
    public void clearAll() throws RemoteException {
        mCookieManager.removeAllCookies();
    }
}
