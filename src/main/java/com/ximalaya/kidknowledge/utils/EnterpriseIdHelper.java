/*
 * Returns the logged-in user's enterprise id from the account service, or -1 when the service is
 * absent or nobody is logged in.
 */
package com.ximalaya.kidknowledge.utils;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

public class EnterpriseIdHelper {

    public static long getEnterpriseId() {
        AccountService accountService = (AccountService) MainApplication.getInstance().getService("account");
        boolean logged = accountService!= null && accountService.isLoggedIn();
        if (logged) {
            Account account = (Account) accountService.getAccount();
            return account.getUserInfo().enterpriseId;
        }
        return -1;
    }

}
