/*
 * Keeps the logged-in account as an encrypted string in private shared preferences and tells
 * registered listeners each time it changes. Login is handed to a LoginHandlerRegistry with this
 * object as the callback. On success, onSuccess stores the account, passes it to the caller's
 * callback and then notifies listeners. On error, onError only passes the error on. getAccount
 * decrypts and parses the stored string on every call instead of caching it. Subclasses must
 * provide refresh, and must call super when they override the CallSuper methods.
 */
package com.ximalaya.ting.android.kidknowledge.account.service.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.android.teaencrypt.NativeTool;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginError;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandlerRegistry;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountInitializer;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

abstract public class BaseAccountService<T extends Account2> implements LoginCallback<T>, AccountService<T> {
    public static final String PREF_NAME = "account_service";
    public static final String KEY_ACCOUNT = "account";

    protected Context context;
    /**
     * Created on the first addAccountListener. Being copy-on-write, it lets notifyAccountChanged
     * iterate while listeners add or remove themselves, and as a set it ignores a listener added
     * twice.
     */
    private CopyOnWriteArraySet<AccountChangeListener<T>> accountListeners;
    /**
     * Caller callback from the latest login call; each login replaces it, so a caller whose login
     * was superseded receives no result.
     */
    private LoginCallback<T> loginService;
    private LoginHandlerRegistry<T> loginManager;

    public BaseAccountService() {
        // AccountInitializer must hold a context before this constructor runs; if it returns null,
        // every preferences access below throws NullPointerException.
        context = AccountInitializer.getContext();
        loginManager = new LoginHandlerRegistry<>();
    }

    @Override
    public final boolean isLoggedIn() {
        // Goes through getAccount, so each check costs a preferences read plus a decrypt, and a
        // subclass override of getAccount changes this answer too.
        T account = getAccount();
        return account == null ? false : account.isLogin();
    }

    @Override
    @CallSuper
    public synchronized T getAccount() {
        String encrypted = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        // A missing or empty stored string means nobody is stored, and null is returned.
        if (!TextUtils.isEmpty(encrypted)) {
            // Must use the same key that onSuccess and updateAccount encrypt with, or the stored
            // account cannot be read back.
            String json = NativeTool.decrypt(context, encrypted, AccountInitializer.getEncryptKey());
            return AccountManager.getAccount(json);
        }

        return null;
    }

    @Override
    public void login(AppCompatActivity activity, Map<String, String> extra, LoginCallback<T> callback, String startPage) {
        this.loginService = callback;
        // Passing this rather than the caller's callback makes onSuccess persist the account
        // before the caller hears about it.
        loginManager.login(activity, extra, this, startPage);
    }

    @Override
    @CallSuper
    public void logout() {
        // Read before clearing so that listeners receive the previous account paired with null.
        T account = getAccount();

        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_ACCOUNT, null).commit();
        notifyAccountChanged(account, null);
    }

    @Override
    public final void addAccountListener(AccountChangeListener l) {
        if (accountListeners == null) {
            accountListeners = new CopyOnWriteArraySet<>();
        }
        accountListeners.add(l);
    }

    @Override
    public final void removeAccountListener(AccountChangeListener l) {
        // Removing before any listener was added does nothing.
        if (accountListeners != null) {
            accountListeners.remove(l);
        }
    }

    @Override
    @CallSuper
    public void addLoginListener(LoginHandler<T> handler) {
        loginManager.register(handler);
    }

    @Override
    public LoginCallback<T> getService(String type) {
        return loginManager.getCallback(type);
    }

    @Override
    @CallSuper
    public void onSuccess(T account) {
        // toString must yield the JSON that AccountManager.getAccount parses back in getAccount.
        String json = account.toString();

        String encrypted = NativeTool.encrypt(context, json, AccountInitializer.getEncryptKey());
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_ACCOUNT, encrypted).commit();

        if (loginService != null) {
            loginService.onSuccess(account);
        }
        // The caller's callback runs first, and listeners always see null as the old account here,
        // even if someone was logged in before.
        notifyAccountChanged(null, account);
    }

    @Override
    @CallSuper
    public final void onError(LoginError error) {
        // Errors reach only the caller's callback; the stored account and the listeners are
        // untouched.
        if (loginService != null) {
            loginService.onError(error);
        }
    }

    @Override
    @CallSuper
    public void updateAccount(T account) {
        // Read before the null check, so a null argument costs a read but stores nothing and
        // notifies nobody.
        T oldAccount = getAccount();
        if (account == null) {
            return;
        }

        String json = account.toString();
        String encrypted = NativeTool.encrypt(context, json, AccountInitializer.getEncryptKey());
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_ACCOUNT, encrypted).commit();

        notifyAccountChanged(oldAccount, account);
    }

    /**
     * Holds the same lock as getAccount while listeners run, so another thread's getAccount waits
     * until every listener returns; a listener may call getAccount on the same thread because the
     * lock is reentrant.
     */
    private final synchronized void notifyAccountChanged(T oldAccount, T newAccount) {
        if (accountListeners != null) {
            for (AccountChangeListener<T> l : accountListeners) {
                l.onAccountChanged(oldAccount, newAccount);
            }
        }
    }

}
