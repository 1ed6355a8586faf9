package com.ximalaya.ting.android.opensdk.model;

/**
 * Helper class.
 */
public final class R {

	/**
	 * Empty constructor for helper class.
	 */
	private R() {
	}

}
