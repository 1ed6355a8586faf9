/*
 * Holds the account loaded by the presenter's start, later read back through getAccount.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo;

import com.ximalaya.kidknowledge.service.account.Account;

class MyInfoModel {

    public Account mAccount;
}
