/*
 * Drives the personal-info screen. The constructor binds itself to the view and registers as a
 * listener on the account service. start refreshes and reads the current account, caches it in the
 * model and hands it to the view. updateUserProfile compresses the picked image off the main
 * thread, posts back to the main looper to send a multipart upload, and when the reply has a
 * non-empty avatar URL it updates both the view and the stored account; every other outcome ends
 * in showUploadFail. release undoes the listener registration.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.uploaduser.UploadUserProfileBean;
import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.kidknowledge.network.QxtDomainManager;
import com.ximalaya.kidknowledge.placeholder.UploadRequest;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyInfoPresenter implements IMyInfoTask.IPresenter, AccountChangeListener<Account> {

    private IMyInfoTask.IView mIView;
    private MyInfoModel mMyInfoModel;
    private AccountDelegate mAccountService;

    public MyInfoPresenter(IMyInfoTask.IView mIView) {
        this.mIView = mIView;
        mIView.setPresenter(this);
        mAccountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        // Paired with removeAccountListener in release; until release runs, the service keeps a
        // reference to this presenter and, through it, to the view.
        mAccountService.addAccountListener(this);
        mMyInfoModel = new MyInfoModel();
    }

    @Override
    public void release() {
        if (mAccountService != null) {
            mAccountService.removeAccountListener(this);
        }
    }

    @Override
    public void start() {
        // A refresh is requested first, then whatever account the service currently holds is
        // taken; that same object is stored in the model and passed to the view.
        Account userInfo = getUserInfoAndUpdate();
        mMyInfoModel.mAccount = userInfo;
        mIView.setUserInfo(userInfo);
    }

    //查询用户信息并且刷新用户信息
    private Account getUserInfoAndUpdate() {
        mAccountService.refresh();
        return mAccountService.getCurrentAccount();
    }


    @Nullable
    @Override
    public Account getAccount() {
        if (mMyInfoModel != null && mMyInfoModel.mAccount != null) {
            return mMyInfoModel.mAccount;
        }
        return null;
    }

    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
    }

    @Override
    public void updateUserProfile(String path) {
        // The dialog is shown before the file check, so each path below, including a missing file,
        // ends in either showUploadFail or showUploadSuccess.
        mIView.showUploadDialog();
        File file = new File(path);
        if (file.exists()) {
            BitmapUtils.compressImageAsync(Uri.fromFile(file), true, new BitmapUtils.FinishCallback() {
                @Override
                public void onFinished(Uri uri, boolean b) {
                    // Set only once a compressed file is found and the upload is queued; it does
                    // not mean the upload succeeded, only that the failure post below is skipped.
                    boolean success = false;
                    if (uri != null) {
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            success = true;
                            //压缩成功
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    Map<String, File> mParams = new HashMap<>();
                                    mParams.put("file1", file);

                                    Map<String, String> headerMap = new HashMap<>();

                                    QxtDomainManager instance = QxtDomainManager.Companion.getInstance();
                                    // The endpoint is the fixed avatar path appended to whatever
                                    // base URL the domain manager reports at upload time.
                                    String apiUpload = instance.getBaseUrl() + "/api/my/v1/updateAvatar";
                                    UploadRequest uploadRequest = new UploadRequest(apiUpload,
                                            KidUtils.buildMultipartBody("application/octet-stream", mParams, headerMap),
                                            UploadUserProfileBean.class, null);
                                    CachingHttpService httpService =
                                            (CachingHttpService) MainApplication.getInstance().getService("http");
                                    // Issued from the main-looper runnable above, so the request
                                    // is started on the main thread; onFinish and onFailed both
                                    // report back through the view.
                                    httpService.executeOnCallerThread(uploadRequest, new SimpleDownloadListener<HttpRequest, HttpResponse>() {
                                        @Override
                                        public void onFinish(HttpRequest httpRequest, HttpResponse httpResponse) {
                                            UploadUserProfileBean bean = (UploadUserProfileBean) httpResponse.getValue();
                                            // Success needs a parsed bean, its data and a
                                            // non-empty avatar URL; for example, a finished
                                            // request whose avatar is an empty string is treated
                                            // as a failure.
                                            if (bean != null && bean.data != null
                                                    && !TextUtils.isEmpty(bean.data.avatar)) {
                                                mIView.showUploadSuccess();
                                                mIView.setUserProfile(bean.data.avatar);
                                                //修改userInfo成功才把头像修改了
                                                AccountService accountService =
                                                        (AccountService) MainApplication.getInstance().getService("account");
                                                Account account = (Account) accountService.getAccount();
                                                // The current account object is changed in place and
                                                // then passed to updateAccount so the service stores
                                                // the new avatar.
                                                account.getUserInfo().avatar = bean.data.avatar;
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
                        }
                    }
                    // Reached when compression returned no uri or a uri whose file does not exist.
                    if (!success) {
                        //压缩失败; this callback runs on the compression thread
                        new Handler(Looper.getMainLooper()).post(() -> mIView.showUploadFail());
                    }
                }
            });
        } else {
            // A path that does not exist fails at once on the calling thread, with no compression
            // attempted.
            mIView.showUploadFail();
        }
    }
}
