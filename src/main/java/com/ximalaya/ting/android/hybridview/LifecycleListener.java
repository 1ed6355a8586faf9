/*
 * Lifecycle events a hybrid view forwards from its hosting fragment to interested modules.
 * LifecycleAdapter gives empty defaults, so a listener needs to override only the events it uses.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle callbacks of a hybrid view, forwarded from the hosting fragment
 * 
 *
 */
public interface LifecycleListener extends HybridMarker {
	
	void onAttach(HybridContext view);

	void onDetach(HybridContext view);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();
	
	void onResume();
	
	void onStop();
	
	void onDestroy();

	boolean onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onWindowFocus(boolean hasFocus);

	/**
	 * Every method is a no-op. onBackPressed returns false.
	 */
	public static class LifecycleAdapter implements LifecycleListener {

		@Override
		public void onAttach(HybridContext view) {

		}

		@Override
		public void onDetach(HybridContext view) {

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onStop() {

		}

		@Override
		public void onDestroy() {

		}

		@Override
		public boolean onBackPressed() {
			// The default does not report the back press as handled.
			return false;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

		}

		@Override
		public void onWindowFocus(boolean hasFocus) {

		}
	}
}
