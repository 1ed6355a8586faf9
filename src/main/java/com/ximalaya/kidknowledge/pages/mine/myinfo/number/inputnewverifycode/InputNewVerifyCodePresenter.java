/*
 * Turns the view's requests into server calls made through the QxtRetrofitManager singleton's API.
 * Each request runs on the io scheduler, and its result is observed on the Android main thread.
 * The outcome goes back as one view callback: the response on success, or the error method on any
 * Throwable. start makes no call and only starts the view's countdown. When the manager instance
 * is null, no request is made and the view gets no callback.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewverifycode;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class InputNewVerifyCodePresenter implements IInputNewVerifyCodeTask.IPresenter {

    private IInputNewVerifyCodeTask.IView mIView;
    private Activity mActivity;

    public InputNewVerifyCodePresenter(IInputNewVerifyCodeTask.IView iView, Activity activity) {
        mIView = iView;
        mActivity = activity;
    }

    @Override
    public void start() {
        mIView.showRemain();
    }

    @Override
    public void getVerifyCode(String teleNumber) {
        // The second argument is a fixed 5 passed through to sendSmsCode; requestVerifyCode has
        // already applied the schedulers.
        Single<BaseBean> responseData = requestVerifyCode(teleNumber, 5);
        if(responseData != null) {
            responseData.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                    // Every successful response goes here whatever its ret, and
                    // onReceiveVerifyCode decides what to do by that ret.
                    mIView.onReceiveVerifyCode(baseBean.ret, baseBean.msg);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    mIView.onReceiveVerifyCodeError();
                }
            });
        }
    }

    @Override
    public void requestModify(String oldTeleNumber, String newTeleNumber, String verifyCode, String token) {
        // The old and new numbers are sent as given, unlike bindModify, which encrypts the number.
        Single<BaseBean> responseData = requestModifyTeleNumber(oldTeleNumber, newTeleNumber, verifyCode, token);
        if(responseData != null) {
            responseData.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                    mIView.onModify(baseBean);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    mIView.onModifyError();
                }
            });
        }
    }

    @Override
    public void bindModify(String type, String teleNumber, String verifyCode, String token) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Only the phone number is encrypted with AesUtil; the type, code and token are sent
            // unchanged. Success and failure reuse the modify callbacks, so the view handles bind
            // and modify replies the same way.
            retrofitManager.getServerApi().bindMobile(type, AesUtil.encrypt(teleNumber), verifyCode,token)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            mIView.onModify(baseBean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mIView.onModifyError();
                        }
                    });
        }
    }

    private
    @Nullable
    Single<BaseBean> requestVerifyCode(String teleNumber, int remain) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Returns the Single with schedulers applied, or null when the manager is missing,
            // which getVerifyCode checks.
            return retrofitManager.getServerApi().sendSmsCode(teleNumber, remain)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        }
        return null;
    }

    private
    @Nullable
    Single<BaseBean> requestModifyTeleNumber(@NonNull String oldTeleNumber, @NonNull String newTeleNumber, @NonNull String verifyCode, @NonNull String token) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Returned without schedulers; requestModify adds them.
            return retrofitManager.getServerApi().modifyMobile(oldTeleNumber, newTeleNumber, verifyCode, token);
        }
        return null;
    }

}
