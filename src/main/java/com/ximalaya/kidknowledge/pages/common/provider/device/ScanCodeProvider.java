/*
 * Handles scanCode. It asks the attached HybridViewFragment to open the page named "qrcode" for a
 * result and forwards that result to the caller. Without such a fragment, or when starting the
 * page throws, the caller gets a failure response.
 */
package com.ximalaya.kidknowledge.pages.common.provider.device;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class ScanCodeProvider extends PageCommand {
	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom, String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		Fragment f = page.getAttachFragment();
		// Only a HybridViewFragment offers this result-based startActivityForResult, so any other
		// fragment, or none at all, fails at once.
		if (f == null || !(f instanceof HybridViewFragment)) {
			callback2.deliver(NativeResponse.failResponse());
			return;
		}

		HybridViewFragment hybridViewFragment = (HybridViewFragment) f;

		Intent intent = new Intent();
		try {
			// The "_fragment_name" extra set to "qrcode" names the page to open.
			intent.putExtra("_fragment_name", "qrcode");
			hybridViewFragment.startActivityForResult(intent, new HybridPageContainer.ActionResultHandler() {
				@Override
				public int onResult(NativeResponse nativeResponse) {
					// Whatever response the scan page reports is passed on unchanged, whether it
					// is success or failure.
					callback2.deliver(nativeResponse);
					return 0;
				}
			});
		} catch (Exception e) {
			// If starting the page throws, the error is logged and a failure response is delivered.
			Log.e("ScanCode", "router error");
			callback2.deliver(NativeResponse.failResponse());
		}
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
