/*
 * Base class for one login method: start records the callback and then runs the subclass's
 * doLogin, so getCallback can later hand that callback to code that receives the result
 * asynchronously. Each subclass names itself through getType, which the registry uses as its key.
 */
package com.ximalaya.ting.android.kidknowledge.account.callback.login;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;

import java.util.Map;

public abstract class LoginHandler<T extends Account2> {

    private LoginCallback<T> callback;

    public final void start(AppCompatActivity activity, Map<String, String> params, @NonNull LoginCallback<T> callback) {
        // Set before doLogin runs; a later start replaces it, so getCallback returns only the most
        // recent caller's callback.
        this.callback = callback;
        doLogin(activity, params, callback);
    }

    public LoginCallback<T> getCallback() {
        return callback;
    }

    @NonNull
    public abstract String getType();

    protected abstract void doLogin(AppCompatActivity activity, Map<String, String> params, @NonNull LoginCallback<T> callback);

}
