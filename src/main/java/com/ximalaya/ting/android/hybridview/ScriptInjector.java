/*
 * Injects the bundled bridge script from the asset ya/ya.js into a hybrid page's WebView as a
 * javascript: URL. Both static flags must be set by callers. enabled gates all injection, and
 * cached switches to a path that reads the asset once per process and reuses the text for every
 * later injection. The non-cached path reads the asset again on every call.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;
import com.ximalaya.ting.android.hybridview.util.WebViewUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Used to inject js
 *
 */
public class ScriptInjector {
	/**
	 * Off by default, so both inject methods return immediately until a caller sets this to true.
	 */
	public static boolean enabled = false;
	/**
	 * When true, injectScript forwards to injectCachedScript, which skips re-reading the asset
	 * after its first successful read.
	 */
	public static boolean cached = false;
	private static final String TAG = "HybridInjecter";
	private static String scriptCache;

	public static void injectScript(HybridPageContainer hybridView) {
		if(!enabled) {
			return;
		}
		// injectCachedScript checks enabled again, which keeps it correct when called directly as
		// well.
		if(cached) {
			injectCachedScript(hybridView);
			return;
		}

		InputStream is = null;
		try {
			long start = System.currentTimeMillis();

			is = HybridEnv.getApplication().getAssets().open("ya/ya.js");
			String jsText = StreamUtil.toText(is);
			long readFinished = System.currentTimeMillis() - start;
			Log.e(TAG, " read time : " + readFinished);
			// The whole script is passed in one javascript: URL, so the page receives the asset
			// text unchanged.
			WebViewUtil.loadUrl(hybridView.getWebView(), "javascript:"+jsText);
			long injectTime = System.currentTimeMillis() - start;
            Log.e(TAG, "inject time: " + injectTime);
            Log.e(TAG, "加载----------: ");
		} catch (IOException e) {
			Log.e(TAG, "inject script:'ya/ya.js' failed", e);
		} finally {
			StreamUtil.closeQuietly((Closeable) is);
		}
	}

	public static void injectCachedScript(HybridPageContainer hybridView) {
		if(!enabled) {
			return;
		}

		long start = System.currentTimeMillis();

		// The asset is read only while the cache is empty. A read failure leaves the cache empty,
		// so the next call tries again.
		if(TextUtils.isEmpty(scriptCache)) {
			InputStream is = null;
			try {
				is = HybridEnv.getApplication().getAssets().open("ya/ya.js");
				scriptCache = StreamUtil.toText(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtil.closeQuietly((Closeable) is);
			}
			long readFinished = System.currentTimeMillis() - start;
			Log.e(TAG, "read time: " + readFinished);
		}
		// Unlike injectScript, this path catches any Exception from loading the script, not only
		// I/O errors.
		try {
			long injectStart = System.currentTimeMillis();
			WebViewUtil.loadUrl(hybridView.getWebView(), "javascript:"+scriptCache);
			Log.e(TAG, "inject time: " + (System.currentTimeMillis() - injectStart));
		} catch (Exception e) {
			Log.e(TAG, "inject script:'ya/ya.js' failed", e);
		}
	}
}
