/*
 * Implements AccountService for processes other than the main one by forwarding reads, listener
 * registration, login and logout to AccountServiceConnector. Login state therefore comes from the
 * account service over Binder, and some operations have no effect here.
 */
package com.ximalaya.kidknowledge.service.account;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.cookie.CookieStore;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import java.util.Map;

/**
 * 非账号模块服务代理
 */
public class LocalAccountDelegate implements AccountService {

    public void applyAccount(Account account) {

    }

    /**
     * Null when the connector is not yet bound or the service has no account.
     */
    public Account getCurrentAccount() {
        return AccountServiceConnector.getInstance().getAccount();
    }

    @Override
    public void addAccountListener(AccountChangeListener listener) {
        AccountServiceConnector.getInstance().addListener(listener);
    }

    @Override
    public void removeAccountListener(AccountChangeListener listener) {
        AccountServiceConnector.getInstance().removeListener(listener);
    }

    @Override
    public void addLoginListener(LoginHandler loginHandler) {

    }

    @Override
    public LoginCallback<Account> getService(String key) {
        return null;
    }

    @Override
    public void refresh() {

    }

    /**
     * 登出：先清空Cookie，再通知账号服务登出
     */
    @Override
    public void logout() {
        // Before asking the service to log out, the COID cookie is expired (empty value,
        // max-age=0) for the current host and domain. The store is then enabled, flushed and
        // saved, so this process's cookies no longer carry the session.
        CookieStore cookieStore = CookieStore.getInstance(MainApplication.getInstance());
        cookieStore.setEnabled(true);
        cookieStore.setCookie(QxtDomainManager.getInstance().getHost(), "COID=;path=/;max-age=0;domain=" + QxtDomainManager.getInstance().getDomain());
        cookieStore.flush();
        cookieStore.save();
        // Dropped without notice if the connector has not bound the service yet.
        AccountServiceConnector.getInstance().logout();
    }

    @Override
    public boolean isLoggedIn() {
        // Example: before the connector binds, getAccount gives null, so this reports false even
        // if a user is logged in.
        Account account = AccountServiceConnector.getInstance().getAccount();
        return account != null && account.isLogin();
    }

    @Override
    public void login(AppCompatActivity activity, Map params, LoginCallback callback, String type) {
        // Only asks the service to start login. activity, params, callback and type are not used,
        // and the callback is not invoked here.
        AccountServiceConnector.getInstance().login();
    }

    /**
     * The argument must be an Account or the cast throws ClassCastException. The cast value goes
     * to applyAccount, which has an empty body.
     */
    @Override
    public void updateAccount(Account2 account) {
        applyAccount((Account)account);
    }

    @Override
    public Account2 getAccount() {
        return getCurrentAccount();
    }

}
