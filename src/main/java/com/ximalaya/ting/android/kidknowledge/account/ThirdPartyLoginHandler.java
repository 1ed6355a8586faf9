/*
 * Completes a third-party login from a type and a data string, such as JSON carrying the WeChat
 * auth code.
 */
package com.ximalaya.ting.android.kidknowledge.account;

import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;

public interface ThirdPartyLoginHandler<T extends Account2> {

    public void login(String loginType, String data, LoginCallback<T> loginCallback);

}
