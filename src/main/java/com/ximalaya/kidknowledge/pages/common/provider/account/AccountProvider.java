/*
 * Groups the account commands login, refreshUserInfo and getUserInfo, mapping each command name to
 * the command class that handles it.
 */
package com.ximalaya.kidknowledge.pages.common.provider.account;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class AccountProvider extends AuthorizedJsService {

	public AccountProvider() {
		registerCommandClass("login", LoginProvider.class);
		registerCommandClass("refreshUserInfo", RefreshUserInfoProvider.class);
		registerCommandClass("getUserInfo", GetUserInfoProvider.class);
	}

}
