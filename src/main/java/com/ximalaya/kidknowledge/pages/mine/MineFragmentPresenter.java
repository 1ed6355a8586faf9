/*
 * Drives the profile screen behind an IMineFragmentTask view: on construction it binds itself to
 * the view and registers as a listener on the "account" service, and release undoes that
 * registration. start refreshes the current account, pushes it to the view, decides whether the
 * company-management entry is shown, and then loads study data asynchronously. updateUserProfile
 * compresses a picked image, uploads it as multipart data, and writes the returned avatar back
 * into the stored account. updateEnterprise switches the user's enterprise and copies the new
 * enterprise fields into the account. Server requests run on the io scheduler, and their results
 * are handled on the main thread.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.enterpriseInfo.EnterpriseInfoBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfoBeans;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadUserProfileBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MineFragmentPresenter implements IMineFragmentTask.IPresenter, AccountChangeListener<Account> {

    /**
     * Receives every result. It is set once in the constructor, which also hands this presenter
     * back to it.
     */
    private IMineFragmentTask.IView mIView;
    /**
     * Account service looked up by the "account" key. It is used to read, refresh and save the
     * current account and to register the listener.
     */
    private AccountDelegate accountService;

    public MineFragmentPresenter(IMineFragmentTask.IView iView) {
        mIView = iView;
        mIView.setPresenter(this);
        // The cast throws ClassCastException if the service registered under "account" is not an
        // AccountDelegate.
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");

        // From here on, onAccountChanged forwards every account change to the view until release
        // is called.
        accountService.addAccountListener(this);
    }

    /**
     * Returns null instead of throwing when there is no current account, because the
     * NullPointerException from calling getUserInfo on a null account is caught.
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

    @Override
    public void submitMark() {
        // subscribeOn affects the upstream request wherever it sits in the chain, so the call runs
        // on io while the consumer still runs on the main thread.
        QxtRetrofitManager.Companion.getInstance().getServerApi().markConfig(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject response) throws Exception {
                                response.get("ret").getAsJsonPrimitive().getAsInt();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
    }

    /**
     * Account data is refreshed and shown synchronously before study data is requested. The view
     * therefore gets the account first and the study data later, or not at all if that request
     * fails.
     */
    @Override
    public void start() {
        Account account = getUserInfoAndUpdate();
        mIView.setUserInfo(account);

        if (account != null) {
            UserInfo userInfo = account.getUserInfo();
            if (userInfo != null && userInfo.vip != null) {
                int vipType = userInfo.vip.type;
            }
        }
        //获取学习数据
        Observable<TypeWrapper<StudyInfoBeans>> studyInfoBeans = getUserStudyInfo();
        // getUserStudyInfo returns null when no QxtRetrofitManager instance exists, and in that
        // case no study data is requested.
        if (studyInfoBeans != null) {
            // The true argument is delayError: an error reaches the error consumer only after
            // values already emitted have been delivered, instead of cutting ahead of them.
            studyInfoBeans.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<TypeWrapper<StudyInfoBeans>>() {
                        @Override
                        public void accept(TypeWrapper<StudyInfoBeans> studyInfoBeansTypeWrapper) throws Exception {
                            // The view receives the data field of the value the wrapper carries.
                            mIView.setUserStudyInfo(studyInfoBeansTypeWrapper.getTypedValue().data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed study request is only printed, and the view keeps whatever
                            // it showed before.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void requestMessageCount() {
        // Requests new-notice counts for the type list "[36]". The count is read only when ret is
        // 0.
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
                                // Expected shape is {"ret":0,"data":{"36":n}}; with n = 4 the view
                                // receives 4. A missing field throws inside this consumer, which
                                // RxJava routes to the error consumer, so the view is not updated.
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

    /**
     * Shows the upload dialog first. Each failure path ends in showUploadFail: a missing source
     * file, a null uri from compression, a missing compressed file, a reply without an avatar, or
     * a failed request.
     */
    @Override
    public void updateUserProfile(final String path) {
        mIView.showUploadDialog();

        File file = new File(path);
        boolean fileExist = file.exists();
        if (fileExist) {
            // The image is compressed asynchronously, and the result arrives in onFinished.
            BitmapUtils.compressImageAsync(Uri.fromFile(file), true, new BitmapUtils.FinishCallback() {
                @Override
                public void onFinished(Uri uri, boolean success) {
                    if (uri == null) {
                        // The null-uri failure and the upload are posted to a Handler on the main
                        // looper so they run on the main thread, whichever thread delivers the
                        // callback.
                        new Handler(Looper.getMainLooper()).post(() -> mIView.showUploadFail());
                        return;
                    }

                    // The compressed image is read from the uri's path, so the uri must point at a
                    // local file.
                    final File file = new File(uri.getPath());
                    boolean fileExist = file.exists();
                    if (fileExist) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, File> stringFileMap = new HashMap<>();
                                // The image goes into the multipart body under the part name
                                // "file1", with an empty map of extra text fields.
                                stringFileMap.put("file1", file);

                                // The endpoint is built from QxtDomainManager's current base URL,
                                // and the reply is parsed into UploadUserProfileBean.
                                UploadRequest request = new UploadRequest(QxtDomainManager.getInstance().getBaseUrl() + "/api/my/v1/updateAvatar", KidUtils.buildMultipartBody("application/octet-stream", stringFileMap, new HashMap<String, String>()), UploadUserProfileBean.class, null);

                                ((CachingHttpService) MainApplication.getInstance().getService("http")).submit(request, new SimpleDownloadListener<HttpRequest, HttpResponse>() {
                                    @Override
                                    public void onFinish(HttpRequest httpRequest, HttpResponse response) {
                                        UploadUserProfileBean uploadUserProfileBean = (UploadUserProfileBean) response.getValue();
                                        // Success requires a non-null bean, non-null data and a
                                        // non-empty avatar. Anything else counts as a failure even
                                        // though the HTTP call finished.
                                        if (uploadUserProfileBean != null && uploadUserProfileBean.data != null && !TextUtils.isEmpty(uploadUserProfileBean.data.avatar)) {
                                            mIView.showUploadSuccess();
                                            mIView.setUserProfile(uploadUserProfileBean.data.avatar);

                                            // This local variable shadows the accountService
                                            // field. It fetches the same "account" service as
                                            // AccountService so the new avatar is saved through
                                            // updateAccount.
                                            AccountService accountService = (AccountService) MainApplication.getInstance().getService("account");
                                            Account account = (Account) accountService.getAccount();
                                            account.getUserInfo().avatar = uploadUserProfileBean.data.avatar;
                                            accountService.updateAccount(account);
                                        } else {
                                            mIView.showUploadFail();
                                        }
                                    }

                                    @Override
                                    public void onFailed(HttpRequest httpRequest, HttpResponse httpResponse) {
                                        mIView.showUploadFail();
                                    }
                                });
                            }
                        });
                    } else {
                        mIView.showUploadFail();
                    }
                }
            });
        } else {
            mIView.showUploadFail();
        }
    }

    @Override
    public void release() {
        // The guard keeps release from throwing if the field was never set.
        if (accountService != null) {
            accountService.removeAccountListener(this);
        }
    }

    /**
     * Only when there is a current account with user info, it records in the private "enterprise"
     * preferences that this user switched enterprise. For example, uid 42 stores
     * exchangeEnterprise/42 = true. apply writes the change asynchronously.
     */
    @Override
    public void reportExchangeEnterpriseEvent() {
        Account account = accountService.getCurrentAccount();
        if (account != null && account.getUserInfo() != null) {
            SharedPreferences entrysp = MainApplication.getInstance().getSharedPreferences("enterprise", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = entrysp.edit();
            edit.putBoolean("exchangeEnterprise/" + account.getUserInfo().uid, true);
            edit.apply();
        }
    }

    @Override
    public Account getUserInfoAndUpdate() {
        // refresh runs first so that the management-entry check and the returned account both see
        // the refreshed data.
        accountService.refresh();
        checkShouldShowCompanyManagementView();
        return accountService.getCurrentAccount();
    }

    private void checkShouldShowCompanyManagementView() {
        UserInfo userInfo = getUserInfo();
        // The entry is shown for admins or for users whose enterpriseId is 0, and hidden when
        // there is no user info. For example, a non-admin with enterpriseId 7 gets false.
        boolean shouldShowCompanyManagementView = userInfo != null && (userInfo.isAdmin() || userInfo.enterpriseId == 0);
        mIView.shouldShowCompanyManagementView(shouldShowCompanyManagementView);
    }

    /**
     * Returns null instead of an Observable when the retrofit manager instance is null, so callers
     * must check the result.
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
     * Only the new account is passed on; the old account is ignored.
     */
    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
        mIView.setUserInfo(newAccount);
    }

    /**
     * Shows loading, then sends enterpriseId as a form map to switchEnterprise. On ret 0 it
     * updates the current account and sends the view home; otherwise it hides loading and shows
     * the switch error.
     */
    @Override
    public void updateEnterprise(int enterpriseId) {
        mIView.showLoading(true);
        QxtRetrofitManager infoService = QxtRetrofitManager.Companion.getInstance();
        if (infoService != null) {
            Map<String, String> map = new HashMap<>();
            map.put("enterpriseId", String.valueOf(enterpriseId));
            // Here subscribeOn comes before observeOn, which gives the same threads as the chains
            // that list them the other way round.
            infoService.getServerApi().switchEnterprise(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EnterpriseInfoBean>() {
                               @Override
                               public void accept(EnterpriseInfoBean enterpriseInfoBean) throws Exception {
                                   // A non-zero ret becomes a ServiceException. Throwing it inside
                                   // the consumer sends it to the error consumer below, which
                                   // hides loading and shows the switch error.
                                   if (enterpriseInfoBean.ret != 0) {
                                       throw ServiceException.fromCode(enterpriseInfoBean.ret);
                                   }
                                   Account account = accountService.getCurrentAccount();
                                   UserInfo userInfo = account.getUserInfo();
                                   userInfo.enterpriseId = enterpriseInfoBean.data.enterpriseId;
                                   userInfo.enterpriseName = enterpriseInfoBean.data.name;
                                   userInfo.enterpriseSimpleName = enterpriseInfoBean.data.simpleName;
                                   // The edited account is stored through applyAccount before the
                                   // view is told to go home, so the new enterprise id, name and
                                   // short name are saved before navigation.
                                   accountService.applyAccount(account);
                                   mIView.showLoading(false);
                                   mIView.goHomeViewAndClearCache();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   mIView.showLoading(false);
                                   mIView.showSwitchError();
                               }
                           }
                    );
        }
    }

}
