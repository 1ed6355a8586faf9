/*
 * Presents one AccountService that forwards every call to an implementation chosen when it is
 * constructed: RemoteAccountDelegate when the current process is the main process,
 * LocalAccountDelegate otherwise. Callers can use it without knowing which process they run in.
 */
package com.ximalaya.kidknowledge.service.account;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.ProcessUtils;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import java.util.Map;

/**
 * 账号模块服务代理，在主进程中是RemoteAccountDelegate，其他进程是LocalAccountDelegate
 */
public class AccountDelegate implements AccountService {

    /**
     * Set once in the constructor and never reassigned, so the choice of implementation lasts for
     * the life of this object.
     */
    private AccountService<Account> delegate;

    public AccountDelegate() {
        if (ProcessUtils.Companion.isMainProcess(MainApplication.getInstance())) {
            delegate = new RemoteAccountDelegate();
        } else {
            delegate = new LocalAccountDelegate();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    /**
     * Returns null when the delegate has no account, for example in another process before the
     * account service is bound.
     */
    @Nullable
    public Account getCurrentAccount() {
        return delegate.getAccount();
    }

    @Override
    public void login(AppCompatActivity activity, Map params, LoginCallback callback, String type) {
        delegate.login(activity, params, callback, type);
    }

    @Override
    public void logout() {
        delegate.logout();
    }

    @Override
    public void addAccountListener(AccountChangeListener listener) {
        delegate.addAccountListener(listener);
    }

    @Override
    public void removeAccountListener(AccountChangeListener listener) {
        delegate.removeAccountListener(listener);
    }

    @Override
    public void addLoginListener(LoginHandler loginHandler) {
        delegate.addLoginListener(loginHandler);
    }

    @Override
    public LoginCallback<Account> getService(String key) {
        return delegate.getService(key);
    }

    /**
     * Hands the account to the delegate's updateAccount. In a LocalAccountDelegate that call only
     * casts the argument and does nothing else.
     */
    public void applyAccount(Account account) {
        delegate.updateAccount(account);
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    /**
     * The argument must be an Account. Any other Account2 subtype throws ClassCastException here,
     * before anything reaches the delegate.
     */
    @Override
    public void updateAccount(Account2 account) {
        applyAccount((Account) account);
    }

    /**
     * Same result as getCurrentAccount, exposed under the AccountService interface name.
     */
    @Nullable
    @Override
    public Account getAccount() {
        return getCurrentAccount();
    }

}
