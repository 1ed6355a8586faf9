/*
 * Drives the "mine" screen through an IMineTask view. Like MineFragmentPresenter, it binds to the
 * view, registers with the "account" service, refreshes and shows the current account, and loads
 * study data. In addition, it fetches the screen's item configuration from the server. Network
 * calls run on the io scheduler and deliver results on the main thread. onAccountChanged keeps the
 * view in step with account changes until release removes the listener.
 */
package com.ximalaya.kidknowledge.pages.mine;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfoBeans;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MinePresenter implements IMineTask.IPresenter,AccountChangeListener<Account> {
    /**
     * Receives all results. It is set in the constructor, which also hands this presenter to it.
     */
    private IMineTask.IView mIView;
    /**
     * Account service looked up by the "account" key. It is used to read and refresh the account
     * and to register the listener.
     */
    private AccountDelegate accountService;

    public MinePresenter(IMineTask.IView iView) {
        mIView = iView;
        mIView.setPresenter(this);
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        accountService.addAccountListener(this);
    }

    /**
     * Returns null when there is no current account, because the NullPointerException from the
     * chained call is caught.
     */
    @Nullable
    private UserInfo getUserInfo() {
        UserInfo userInfo = null;
        try {
            userInfo = accountService.getCurrentAccount().getUserInfo();
        } catch (NullPointerException e) {
            // no current account
        }
        return userInfo;
    }

    /**
     * Returns null when there is no retrofit manager instance, so start checks the result before
     * subscribing.
     */
    @Nullable
    private Observable<TypeWrapper<StudyInfoBeans>> getUserStudyInfo() {
        Observable<TypeWrapper<StudyInfoBeans>> studyInfoBeansMaybe = null;
        QxtRetrofitManager infoService = QxtRetrofitManager.Companion.getInstance();
        if (infoService != null) {
            studyInfoBeansMaybe = infoService.getServerApi().getStudyInfo();
        }
        return studyInfoBeansMaybe;
    }

    /**
     * The account is refreshed and shown first. The config request and the study request then
     * complete asynchronously, in either order.
     */
    @Override
    public void start() {
        Account account = getUserInfoAndUpdate();
        mIView.setUserInfo(account);
        questMineConfig();
        Observable<TypeWrapper<StudyInfoBeans>> studyInfo = getUserStudyInfo();
        if (studyInfo != null) {
            // No delayError flag is passed here, so an error can be delivered ahead of values
            // still queued for the main thread.
            studyInfo.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(info -> mIView.setUserStudyInfo(info.getTypedValue().data), Throwable::printStackTrace);
        }

        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.vip != null) {
                int vipType = userInfo.vip.type;
            }
        }
    }

    /**
     * Shows loading and hides it itself only on a non-zero ret or an error. On ret 0 the config
     * goes to setConfig, and this method does not clear loading.
     */
    @Override
    public void questMineConfig() {
        mIView.showLoading(true);
        QxtRetrofitManager.Companion.getInstance().getServerApi().getMineConfigs().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<MineItem>() {
                    @Override
                    public void accept(MineItem mineItem) throws Exception {
                        if (mineItem.getRet() == 0) {
                            mIView.setConfig(mineItem);
                        } else {
                            mIView.showLoading(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIView.showLoading(false);
                    }
                });
    }


    /**
     * Used by both start and submitMark. refresh runs before the management check so both read the
     * same refreshed account.
     */
    public Account getUserInfoAndUpdate() {
        accountService.refresh();
        checkShouldShowCompanyManagementView();
        return accountService.getCurrentAccount();
    }

    private void checkShouldShowCompanyManagementView() {
        UserInfo userInfo = getUserInfo();
        // The entry is shown for admins or users with enterpriseId 0, and hidden without user
        // info. For example, a non-admin in enterprise 5 gets false.
        boolean shouldShowCompanyManagementView = userInfo != null && (userInfo.isAdmin() || userInfo.enterpriseId == 0);
        mIView.shouldShowCompanyManagementView(shouldShowCompanyManagementView);
    }

    @Override
    public void requestMessageCount() {
        // Requests new-notice counts for the type list "[36]". When ret is 0, the value under
        // data."36" is passed to the view; for example, {"ret":0,"data":{"36":2}} passes 2.
        QxtRetrofitManager.Companion.getInstance().getServerApi().getNewNoticeCountByTypes("[36]")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        int ret = jsonObject.get("ret").getAsJsonPrimitive().getAsInt();
                        if (ret == 0) {
                            if (ret == 0) {
                                int msgCount = jsonObject.getAsJsonObject().get("data").getAsJsonObject().get("36").getAsJsonPrimitive().getAsInt();
                                mIView.showMessageFail(msgCount);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
        // Only the new account reaches the view; the old account is ignored.
        mIView.setUserInfo(newAccount);
    }

    /**
     * Sends markConfig(3). On ret 0 it refreshes the account and shows it again; any other ret or
     * an error leaves the view unchanged.
     */
    @Override
    public void submitMark() {
        QxtRetrofitManager.Companion.getInstance().getServerApi().markConfig(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject response) throws Exception {
                                int ret = response.get("ret").getAsJsonPrimitive().getAsInt();
                                if (ret == 0) {
                                    Account account = getUserInfoAndUpdate();
                                    mIView.setUserInfo(account);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
    }

    @Override
    public void release() {
        // The guard keeps release from throwing if the service was never assigned.
        if (accountService != null) {
            accountService.removeAccountListener(this);
        }
    }
}
