/*
 * Supplies the signed-in user's mobile number to the phone-number view, reading it from the
 * account service looked up at construction. Both start and getTeleNumber go through
 * getUserInfoAndUpdate, so every read refreshes the account first. Both skip the number when the
 * account, its user info or the mobile field is null.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.shownumber;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;

public class ModifyTeleNumberPresenter implements IModifyTeleNumberTask.IPresenter {
    private IModifyTeleNumberTask.IView mIView;
    private AccountDelegate mAccountService;

    public ModifyTeleNumberPresenter(IModifyTeleNumberTask.IView view) {
        this.mIView = view;
        mAccountService = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    @Override
    public void start() {
        Account account = getUserInfoAndUpdate();
        if (account != null && account.getUserInfo() != null && account.getUserInfo().mobile != null) {
            mIView.showTeleNumber(account.getUserInfo().mobile);
        }
    }

    @Override
    public String getTeleNumber() {
        Account account = getUserInfoAndUpdate();
        if (account != null && account.getUserInfo() != null && account.getUserInfo().mobile != null) {
            return account.getUserInfo().mobile;
        }
        return null;
    }

    /**
     * Calls refresh before reading the current account on every call, so callers get whatever
     * getCurrentAccount returns after that refresh.
     */
    private Account getUserInfoAndUpdate() {
        mAccountService.refresh();
        return mAccountService.getCurrentAccount();
    }


}
