/*
 * Supplies accounts by type string, the AccountService registry and the third-party login handler
 * that AccountManager delegates to.
 */
package com.ximalaya.ting.android.kidknowledge.account;

import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

public interface AccountProvider<T extends Account2> {

    T getAccount(String type);

    AccountService<T> getRegistry();

    ThirdPartyLoginHandler<T> getLoginHandler();

}
