/*
 * Specializes BaseAccountService for the main process. Logout first reports study time and expires
 * the session cookie, then runs the base logout. Refresh fetches the user info from the server and
 * applies it as the current account.
 */
package com.ximalaya.kidknowledge.service.account;

import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.ting.android.cookie.CookieStore;
import com.ximalaya.ting.android.kidknowledge.account.service.impl.BaseAccountService;

import io.reactivex.functions.Consumer;

/**
 * 在UI进程中，账号模块服务代理
 */
public class RemoteAccountDelegate extends BaseAccountService<Account> {

    @Override
    public void logout() {
        // Runs before the cookie is cleared and before the base logout.
        MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
        CookieStore cookieStore = CookieStore.getInstance(context);
        cookieStore.setEnabled(true);
        // Expires COID for the current host and domain with max-age=0. Unlike
        // LocalAccountDelegate, the cookie string here ends with a semicolon.
        cookieStore.setCookie(QxtDomainManager.getInstance().getHost(), "COID=;path=/;max-age=0;domain=" + QxtDomainManager.getInstance().getDomain() + ";");
        cookieStore.flush();
        cookieStore.save();
        // The account-state change of logging out is left to BaseAccountService.
        super.logout();
    }

    @Override
    public void refresh() {
        // The fetch runs on an io scheduler. The result is handled on the main thread, so
        // updateAccount is called on that thread.
        QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoBean>() {
            @Override
            public void accept(UserInfoBean userInfoBean) throws Exception {
                // Only ret 0 replaces the account. Any other ret leaves the current account
                // unchanged, and nothing is reported.
                if (userInfoBean.ret == 0) {
                    updateAccount(new Account(userInfoBean));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed refresh is only printed, and the current account stays as it was.
                throwable.printStackTrace();
            }
        });
    }

}
