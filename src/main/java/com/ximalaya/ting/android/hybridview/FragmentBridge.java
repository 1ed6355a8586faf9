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
	 * Named onResume2 so that it does not override Fragment.onResume().
	 */
	void onResume2();

	void finish();

	void startActivityForResult(Intent data, HybridPageContainer.ActionResultHandler handler);

	boolean onBackPressed(boolean interceptAllBack);

	boolean callJs(boolean success, String exp);

	NativeResponse handleIntent(Intent intent);

	void onAttachFragment(Fragment fragment, HybridView hybridView, FragmentUtils.HybridHost fragmentHost);

}
