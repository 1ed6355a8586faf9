/*
 * Supplies the account library with Account objects built from a token, and with the account
 * service registered on the application under the key "account".
 */
package com.ximalaya.kidknowledge.service.account;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.ThirdPartyLoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

public class AccountProvider implements com.ximalaya.ting.android.kidknowledge.account.AccountProvider {

    @Override
    @Nullable
    public Account2 getAccount(String token) {
        return createAccount(token);
    }

    @Override
    public AccountService<Account> getRegistry() {
        return (AccountService<Account>) MainApplication.getInstance().getService("account");
    }

    /**
     * Returns null instead of throwing when the Account constructor rejects the token with
     * AccountException. The stack trace is printed and nothing else is reported, so callers of
     * getAccount must handle null.
     */
    @Nullable
    public Account createAccount(String token) {
        Account account = null;
        try {
            account = new Account(token);
        } catch (Account.AccountException e) {
            e.printStackTrace();
        }
        return account;
    }

    @Override
    public ThirdPartyLoginHandler<Account> getLoginHandler() {
        return null;
    }

}
