/*
 * Receives a login attempt's outcome: the resulting account on success, or a LoginError with code
 * and message.
 */
package com.ximalaya.ting.android.kidknowledge.account.callback;

import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginError;

public interface LoginCallback<T extends Account2> {

    public void onSuccess(T account);

    public void onError(LoginError error);

}
