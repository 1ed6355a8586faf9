/*
 * Maps login type strings to LoginHandler instances and dispatches login requests by type. The
 * constructor preloads the WeChat handler, so "wechat" resolves without extra registration.
 */
package com.ximalaya.ting.android.kidknowledge.account.callback.login;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.wechat.WeChatLoginHandler;

import java.util.HashMap;
import java.util.Map;

public class LoginHandlerRegistry<T extends Account2> {

    private HashMap<String, LoginHandler<T>> handlers = new HashMap<>();

    public LoginHandlerRegistry() {
        //注册微信登录
        register(new WeChatLoginHandler());
    }

    public void register(LoginHandler<T> handler) {
        // Keyed by getType; registering a second handler with the same type replaces the first.
        handlers.put(handler.getType(), handler);
    }

    public void login(AppCompatActivity activity, Map<String, String> params, LoginCallback<T> callback, String loginType) {
        LoginHandler<T> handler = handlers.get(loginType);
        // An unregistered type fails through the callback with code -2 rather than throwing, so
        // callback must be non-null here.
        if (handler == null) {
            callback.onError(new LoginError(-2, "no such type:" + loginType));
            return;
        }
        handler.start(activity, params, callback);
    }

    /**
     * Returns the callback last passed to that handler's start, or null for an unknown type or for
     * a handler never started.
     */
    public LoginCallback<T> getCallback(String type) {
        LoginHandler<T> handler = handlers.get(type);
        if (handler != null) {
            return handler.getCallback();
        }
        return null;
    }

}
