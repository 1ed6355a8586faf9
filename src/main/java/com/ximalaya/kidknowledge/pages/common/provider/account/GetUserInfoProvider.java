/*
 * Answers getUserInfo. It reads the current account from the application's account service and
 * delivers the user JSON built by the base class as a success response.
 */
package com.ximalaya.kidknowledge.pages.common.provider.account;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import org.json.JSONObject;

public class GetUserInfoProvider extends BaseUserProvider {

	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom,
						  String callbackId) {
		// The superclass handler runs before the response is built.
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		// Looks the service up by the literal key "account" and casts it to AccountDelegate.
		AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
		Account account = accountDelegate.getCurrentAccount();
		// When getUserInfo returns null, the payload is just isLogin false, and the response is
		// still a success.
		JSONObject data = buildUserJson(account.getUserInfo());
		NativeResponse nativeResponse = NativeResponse.successWithData(data);
		callback2.deliver(nativeResponse);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
