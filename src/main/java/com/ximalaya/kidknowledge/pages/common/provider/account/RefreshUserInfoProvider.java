/*
 * Handles refreshUserInfo. It refreshes the config service when one exists, then fetches the
 * user's info from the server on the IO scheduler and handles the reply on the main thread. A
 * successful reply replaces the current account and answers the page with success. Otherwise the
 * page receives the server's error code and message, or a generic failure. The callback is kept in
 * a field so the asynchronous consumers can reach it.
 */
package com.ximalaya.kidknowledge.pages.common.provider.account;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class RefreshUserInfoProvider extends PageCommand {

	/**
	 * Holds the callback from the latest onCommand. The consumers read this field when they run,
	 * not when they subscribe, so a new command before the reply arrives changes which callback
	 * that reply reaches.
	 */
	private JsCommand.Callback2 callback;

	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom, String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		this.callback = callback2;

		// The config service is fetched by the key "config" and skipped when it is null. Its
		// refresh is not awaited before the user request.
		ConfigService configService = (ConfigService) MainApplication.getInstance().getService("config");
		if (configService != null) {
			configService.refresh();
		}

		requestUserInfo();
	}

	/**
	 * Public, and it reads callback, so calling it before onCommand has stored a callback leaves
	 * that field null.
	 */
	public void requestUserInfo() {
		// The account service is fetched through ServiceKeys.accountKey here, rather than a string
		// literal.
		AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService(ServiceKeys.accountKey);
		QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UserInfoBean>() {
					@Override
					public void accept(UserInfoBean bean) throws Exception {
						// A ret of 0 counts as success: the new Account built from the bean is
						// applied, then success is delivered. Any other ret is passed to the page
						// as the code, together with msg.
						if (bean.ret == 0) {
							accountDelegate.applyAccount(new Account(bean));
							callback.deliver(NativeResponse.successResponse());
						} else {
							callback.deliver(NativeResponse.create(bean.ret, bean.msg));
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Network or parsing errors are printed, and a generic failure response is
						// delivered.
						throwable.printStackTrace();
						callback.deliver(NativeResponse.failResponse());
					}
				});
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
