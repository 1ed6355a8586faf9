package com.ximalaya.ting.android.hybridview;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Interface between a hosting fragment and its hybrid view
 * 
 *
 */
public interface FragmentBridge {

	/**
	 * The methods with a 2 suffix carry the host fragment's events to the hybrid view.
	 */
	void onResume2();

	void onStop2();

	void onActivityResult2(Intent data, HybridPageContainer.ActionResultHandler handler);

	boolean setEnabled(boolean enabled);

	boolean callJs(boolean success, String exp);

	NativeResponse handleIntent(Intent intent);

	void onAttachFragment(Fragment fragment, HybridView hybridView, FragmentUtils.HybridHost fragmentHost);

}
