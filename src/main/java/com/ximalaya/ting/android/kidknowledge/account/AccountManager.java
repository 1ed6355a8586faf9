/*
 * Static facade over the account module: init stores the configured AccountProvider, and every
 * other call except encrypt and decrypt goes through that provider or its AccountService registry.
 * init must run first, because provider stays null until then and the getters dereference it.
 * Encryption and decryption are handed to the native tool, keyed by context and user ID.
 */
package com.ximalaya.ting.android.kidknowledge.account;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.android.teaencrypt.NativeTool;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountConfig;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountInitializer;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import java.util.Map;

/**
 * manages the account system, supporting multiple login modules such as wechat
 */
public class AccountManager {

    private static AccountProvider provider;

    /**
     * Runs AccountInitializer with the whole config before keeping its provider for later calls.
     */
    public static void init(AccountConfig config) {
        AccountInitializer.init(config);
        provider = config.provider;
    }

    public static AccountService getRegistry() {
        return provider.getRegistry();
    }

    public static ThirdPartyLoginHandler getLoginHandler() {
        return provider.getLoginHandler();
    }

    /**
     * 注册数据回调类
     */
    public static void register(LoginHandler handler) {
        getRegistry().addLoginListener(handler);
    }

    /**
     * Unchecked cast: the caller's T must match the account class the provider returns for this
     * type key, or a ClassCastException appears where the result is used.
     */
    public static <T extends Account2> T getAccount(String type) {
        return (T) provider.getAccount(type);
    }

    /**
     * 登录入口类
     */
    public static <T extends Account2> void login(AppCompatActivity activity, Map<String, Object> params, LoginCallback<T> loginCallback, String loginType) {
        // The raw Map cast sidesteps the generic mismatch, so the Object-valued params reach the
        // registry's login unchanged.
        getRegistry().login(activity, (Map) params, loginCallback, loginType);
    }

    public static void logout() {
        getRegistry().logout();
    }

    public static String encrypt(Context context, String userId, String str) {
        return NativeTool.encrypt(context, userId, str);
    }

    public static String decrypt(Context context, String userId, String str) {
        return NativeTool.decrypt(context, userId, str);
    }

}
