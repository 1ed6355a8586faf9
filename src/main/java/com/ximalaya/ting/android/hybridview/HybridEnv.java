package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;

import java.io.Closeable;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Global environment of the hybrid JS bridge
 * 
 *
 */
public class HybridEnv {
	
	/**
	 * Default key, used until setAppKey replaces it.
	 */
	private static String appKey = "hostapp_android";
	private static Application application;
	private static String version;
	private static boolean cacheValid = true;
	private static boolean debugMode;
	private static EnvCallback envCallback;


	public static void setDebugMode(boolean status) {
		debugMode = status;
	}

	/**
	 * Only in debug mode does this refresh cacheValid from the callback. The return value is the
	 * debug flag, not cacheValid.
	 */
	public static boolean isCacheStale() {
		if(debugMode) {
			if(cacheValid != checkCacheValid()) {
				cacheValid = HybridEnv.checkCacheValid();
				Log.i("HybridEnv", "should remove cache data zip file");
			}
		}

		return HybridEnv.debugMode;
	}

	/**
	 * To set the cache data processing
	 * @param callback the callback class
	 */
	public static void setEnvCallback(EnvCallback callback) {
		envCallback = callback;
	}

	public static boolean checkCacheValid() {
		// Without a callback, the cache counts as valid.
		return envCallback != null ? envCallback.isCacheValid() : true;
	}
	
	public static String getAppKey() {
		return appKey;
	}
	
	/**
	 * Set external Application Key
	 * 
	 * @param appKey
	 */
	public static void setAppKey(String appKey) {
		HybridEnv.appKey = appKey;
	}
	
	/**
	 * Set external Application, such as load data on the use of
	 * 
	 * @param app
	 */
	public static void setApplication(Application app) {
		application = app;
	}
	
	/**
	 * Get Application
	 * 
	 * @return
	 */
	public static Application getApplication() {
		return application;
	}
	
	/**
	 * Returns -1 when no Application is set. getIdentifier itself returns 0 for an unknown name.
	 */
	public static int getResourceId(String name, String type) {
		Context ctx = getApplication();
		if(ctx != null) {
			String pkgName = ctx.getPackageName();
			return ctx.getResources().getIdentifier(name, type, pkgName);
		}
		return -1;
	}
	
	/**
	 * Appended to the WebView's user agent so pages know the bridge and its script version.
	 */
	public static String getUserAgentSupplement() {
		return "hybrid/" + getJsVersion() + " appkey/" + getAppKey();
	}

	public static String getPackageName() {
		return application == null ? "com.example.hostapp" : application.getPackageName();
	}
	
	/**
	 * Read once from the bundled script and kept. It stays "1.0.0" when the Application or asset
	 * is missing or nothing matches.
	 */
	public static String getJsVersion() {
		if(TextUtils.isEmpty(version)) {
			version = "1.0.0";
			String pattern = "version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")";
			InputStream is = null;
			try {
				is = HybridEnv.getApplication().getAssets().open("ya/ya.js");
				String script = StreamUtil.toText(is);
				Matcher matcher = Pattern.compile(pattern).matcher(script);
				if(matcher.find()) {
					String result = matcher.group();
					if(!TextUtils.isEmpty(result)) {
						// Keeps only digits and dots; for example, version: '2.3.1' becomes
						// "2.3.1".
						version = result.replaceAll("[^0-9.]", "");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtil.closeQuietly((Closeable) is);
			}
		}
		return version;
	}

	/**
	 * Used to check whether the cached data is still valid.
	 */
	public interface EnvCallback extends HybridMarker {
		/**
		 * 判断缓存文件是否发生变化
		 * @return
		 */
		boolean isCacheValid();
	}
}
