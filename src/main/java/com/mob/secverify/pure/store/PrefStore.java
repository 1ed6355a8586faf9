/*
 * Static string and long accessors over one shared preferences helper.
 */
package com.mob.secverify.pure.store;

import android.text.TextUtils;

import com.mob.mini.MiniSDK;
import com.mob.mini.tools.SharePrefrenceHelper;

public class PrefStore {

	/**
	 * Built when the class loads, so MiniSDK.getContext must already be usable at first access.
	 */
	protected final static SharePrefrenceHelper prefs = new SharePrefrenceHelper(MiniSDK.getContext());


	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}


	public static void setString(String key, String value) {
		// Null or empty values delete the key instead of storing it, so a later getString returns
		// the caller's default.
		if (TextUtils.isEmpty(value)) {
			prefs.remove(key);
		} else {
			prefs.putString(key, value);
		}
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}
}
