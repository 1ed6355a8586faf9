/*
 * Contract for asking the user for runtime permissions on a host activity. The callback gets
 * either onGranted or a map of per-permission results. The request code must be zero or greater.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.Map;

public interface PermissionRequester {

	public interface PermissionCallback {
		void onGranted();
		void onResult(Map<String, Integer> results);
	}

	/**
	 * The host activity and the permission array are annotated non-null. The request code is
	 * annotated with a lower bound of zero.
	 */
	void request(@NonNull Activity host, @NonNull String[] permissions,
			@androidx.annotation.IntRange(from = 0L) int requestCode, PermissionCallback callback);
}
