package com.ximalaya.ting.android.hybridview;

import android.app.Activity;

import androidx.annotation.ah;

import java.util.Map;

public interface PermissionRequester {

	public interface PermissionCallback {
		void onGranted();
		void onResult(Map<String, Integer> results);
	}

	/**
	 * The outcome is reported through the callback rather than returned.
	 */
	void request(@ah Activity host, @ah String[] permissions,
			@androidx.annotation.z(a = 0L) int requestCode, PermissionCallback callback);
}
