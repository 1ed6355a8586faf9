/*
 * Chooses one of three base URLs by SDK type, adds a trailing slash and returns the result of
 * MiniSDK.checkHttpRequestUrl on it.
 */
package com.mob.secverify.support;

import android.text.TextUtils;

import com.mob.mini.MiniSDK;

public class HostUrls {

	public static String getBaseUrl(int sdkType) {
		String templetUrl;
		if (sdkType == 1) {
			templetUrl = ensureTrailingSlash("https://api.service.example");
			return MiniSDK.checkHttpRequestUrl(templetUrl);
		} else if (sdkType == 3) {
			templetUrl = ensureTrailingSlash("https://cache.service.example");
			return MiniSDK.checkHttpRequestUrl(templetUrl);
		} else {
			// Every type other than 1 and 3, such as 0 or 2, gets this host.
			templetUrl = ensureTrailingSlash("https://identify.service.example");
			return MiniSDK.checkHttpRequestUrl(templetUrl);
		}
	}

	private static String ensureTrailingSlash(String templetUrl) {
		// Null or empty input comes back unchanged.
		if (!TextUtils.isEmpty(templetUrl) && !templetUrl.endsWith("/")) {
			templetUrl += "/";
		}
		return templetUrl;
	}
}
