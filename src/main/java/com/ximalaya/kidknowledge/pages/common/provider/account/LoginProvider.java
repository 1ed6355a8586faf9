/*
 * Handles login. It replies success at once, logs out on the server and locally, then opens the
 * login deep link in a fresh task and closes the hybrid fragment it came from.
 */
package com.ximalaya.kidknowledge.pages.common.provider.account;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.hybridview.HybridFragment;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;

import org.json.JSONObject;

public class LoginProvider extends BaseUserProvider {

	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom,
						  String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		doLogin(page, params, callback2);
	}

	/**
	 * The success reply is delivered before any logout or navigation work, so the page gets its
	 * answer even though that work follows.
	 */
	private void doLogin(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2) {
		NativeResponse nativeResponse = NativeResponse.successResponse();
		callback2.deliver(nativeResponse);
		// The server logout runs on the RxJava IO scheduler and is not awaited. Its result is
		// ignored, and any error is only printed.
		QxtRetrofitManager.Companion.getInstance().getServerApi().logout().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(result -> {
		}, Throwable::printStackTrace);

		AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
		// Local logout runs right after the server request is dispatched, without waiting for it
		// to finish.
		accountDelegate.logout();



		Fragment f = page.getAttachFragment();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
		// NEW_TASK together with CLEAR_TASK starts the login screen in a new task and clears the
		// existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (f != null) {
			f.startActivity(intent);
		} else {
			// Without an attached fragment, the intent is started from the application context.
			// NEW_TASK is needed there because that context is not an activity.
			MainApplication.getInstance().startActivity(intent);
		}
		// Only a HybridFragment is closed; any other kind of fragment is left open.
		if (f != null && f instanceof HybridFragment) {
			((HybridFragment) f).closeFragment();
		}
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	/**
	 * Does nothing beyond the superclass behavior.
	 */
	@Override
	public void onAttach(HybridPageContainer page) {
		super.onAttach(page);
	}
}
