/*
 * Handles makePhoneCall. It opens the dialer with the number from the phoneNo parameter filled in
 * and then replies success.
 */
package com.ximalaya.kidknowledge.pages.common.provider.device;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class MakePhoneCallProvider extends PageCommand {

	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom, String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		// optString returns an empty string when phoneNo is missing.
		String phoneNo = params.optString("phoneNo");
		if (TextUtils.isEmpty(phoneNo)) {
			// With no number, the method returns without delivering any response.
			return;
		}
		// ACTION_DIAL only opens the dialer with the number entered; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A null page or activity context also returns without a response. These checks come after
		// the intent is built and before it is handed to the page.
		if (page == null || page.getActivityContext() == null) return;
		page.handleIntent(intent);

		// Success is delivered only after the intent has been passed to page.handleIntent.
		NativeResponse nativeResponse = NativeResponse.successResponse();
		callback2.deliver(nativeResponse);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
