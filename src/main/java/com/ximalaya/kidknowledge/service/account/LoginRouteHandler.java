/*
 * Implements the router's LoginChecker with the application's "account" service for the login test
 * and a fixed login deep link for the redirect.
 */
package com.ximalaya.kidknowledge.service.account;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.router.impl.LoginChecker;

public class LoginRouteHandler implements LoginChecker {

    private AccountService<Account> accountService;

    public LoginRouteHandler() {
        // Looked up once at construction, so the "account" service must already be registered on
        // the application by then.
        accountService = (AccountService) MainApplication.getInstance().getService("account");
    }

    @Override
    public boolean isLoggedIn() {
        return accountService.isLoggedIn();
    }

    @Override
    public Intent getLoginIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
    }

}
