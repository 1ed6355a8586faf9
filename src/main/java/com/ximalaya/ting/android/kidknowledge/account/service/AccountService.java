package com.ximalaya.ting.android.kidknowledge.account.service;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;

import java.util.Map;

/**
 * Contract for reading, storing and observing the signed-in account of type T. Login callbacks and
 * change listeners all receive that same T, so one service instance handles one account type.
 * getAccount may return null when nobody is signed in.
 */
public interface AccountService<T extends Account2> {

    /**
     * 获取用户登录信息，该方法应该可以在任意线程内被调用
     *
     * @return 当前登录用户信息
     */
    T getAccount();

    /**
     * 判断用户是否登陆了
     *
     * @return true：用户已经登录 <br/> false：用户没有登录
     */
    boolean isLoggedIn();

    /**
     * 登录
     *
     * @param activity          当前页面实例
     * @param extra             可选参数
     * @param callback          登录回调，可以为空
     */
    void login(AppCompatActivity activity, Map<String, String> extra, LoginCallback<T> callback, String startPage);

    /**
     * 退出登录
     */
    void logout();

    /**
     * 更新账号
     *
     * @param account 要更新的信息
     */
    void updateAccount(T account);

    /**
     * 刷新用户信息
     */
    void refresh();

    /**
     * 添加登录处理器
     */
    void addLoginListener(LoginHandler<T> handler);

    /**
     * 获取指定类型的登录回调
     */
    LoginCallback<T> getService(String type);

    /**
     * 添加账号变更监听器
     *
     * @param listener 需要增加的监听器
     */
    void addAccountListener(AccountChangeListener<T> listener);

    /**
     * 移除账号变更监听器
     *
     * @param listener 需要移除的监听器
     */
    void removeAccountListener(AccountChangeListener<T> listener);
}
