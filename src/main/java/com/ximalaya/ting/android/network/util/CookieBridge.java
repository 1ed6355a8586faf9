/*
 * Wraps cookie storage behind an abstract API with one process-wide instance. getInstance builds a
 * WebKitCookieManager on first use, and that class forwards each call to the platform
 * CookieManager and CookieSyncManager. setInstance swaps in any other implementation, and later
 * getInstance calls return it. Both static methods synchronize on the class, so the shared
 * instance is read and replaced under one lock.
 */
package com.ximalaya.ting.android.network.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * {@link CookieBridge}是android.webkit.CookieManager之类的桥接类
 */
public abstract class CookieBridge {

	private static CookieBridge instance;

	public synchronized static CookieBridge getInstance(Context context) {
		if(instance != null)
			return instance;
		
		// Only the Context from the first call is used; later calls return the cached instance and
		// ignore their argument.
		instance = new WebKitCookieManager(context);
		return instance;
	}
	
	/**
	 * 设置默认的cookie管理器，注意要在线程安全的地方设置
	 */
	public synchronized static void setInstance(CookieBridge cookieManager) {
		// Passing null makes the next getInstance build a fresh WebKitCookieManager.
		instance = cookieManager;
	}
	
	public static class WebKitCookieManager extends CookieBridge {

		private static final String TAG = "MajorCookieManager";
		private final CookieSyncManager syncManager;
		private final CookieManager cookieManager;

		public WebKitCookieManager(Context context) {
			// The sync manager is created here from the given Context; sync, startSync and
			// stopSync only forward to it.
			this.syncManager = CookieSyncManager.createInstance(context);
			this.cookieManager = CookieManager.getInstance();
		}
		
		public void sync() {
			this.syncManager.sync();
		}
		
		public void startSync() {
			this.syncManager.startSync();
		}
		
		public void stopSync() {
			this.syncManager.stopSync();
		}

		@Override
		public void setAcceptCookie(boolean accept) {
			this.cookieManager.setAcceptCookie(accept);
		}

		@Override
		public boolean acceptCookie() {
			return this.cookieManager.acceptCookie();
		}

		@Override
		public void setCookie(String url, String cookieString) {
			this.cookieManager.setCookie(url, cookieString);
		}

		@Override
		public String getCookie(String url) {
			return this.cookieManager.getCookie(url);
		}

		@Override
		public void removeSessionCookie() {
			this.cookieManager.removeSessionCookie();
		}

		@Override
		public void removeAllCookies() {
			// Maps onto the platform's singular-named removeAllCookie; removeExpiredCookies
			// likewise calls removeExpiredCookie.
			this.cookieManager.removeAllCookie();
		}

		@Override
		public boolean hasCookies() {
			return this.cookieManager.hasCookies();
		}

		@Override
		public void removeExpiredCookies() {

			this.cookieManager.removeExpiredCookie();
		}

	}
	
	
	/**
	 * 同步cookie
	 */
	public abstract void sync();
	
	/**
	 * 开始cookie同步
	 */
	public abstract void startSync();
	
	/**
	 * 停止cookie同步
	 */
	public abstract void stopSync();

	/**
	 * 设置是否接受Cookie，默认为接受，请确保设置为true
	 */
	public abstract void setAcceptCookie(boolean accept);

	/**
	 * 判断是否接受Cookie
	 */
	public abstract boolean acceptCookie();

	/**
	 * 设置一个普通Cookie
	 * 
	 * @param url
	 *            链接，eg: http://192.168.1.234
	 * @param cookieString
	 *            cookie值，eg:
	 *            name=alice;domain=192.168.1.234;domain=/mac/;HttpOnly
	 */
	public abstract void setCookie(String url, String cookieString);

	/**
	 * 获取一个普通Cookie
	 */
	public abstract String getCookie(String url);

	/**
	 * 清除所有的sessionCookie
	 */
	public abstract void removeSessionCookie();

	/**
	 * 清除所有cookie
	 */
	public abstract void removeAllCookies();

	/**
	 * 判断是否有cookie
	 */
	public abstract boolean hasCookies();

	/**
	 * 清除所有过期了的Cookie
	 */
	public abstract void removeExpiredCookies();
}
