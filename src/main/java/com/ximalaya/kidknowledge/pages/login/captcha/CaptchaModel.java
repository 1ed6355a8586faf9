/*
 * Fetches a captcha image description and checks a typed answer through the app's Retrofit server
 * API. Each request is an RxJava Single that is subscribed on the io scheduler and delivers to a
 * ResultCallback2 on the Android main thread. When a LifecycleOwner is given, the request is bound
 * to that owner's lifecycle. Failures reach the callback with code -1 and the throwable's
 * localized message. If no Retrofit manager instance is available, the method returns without
 * calling the callback, so the caller gets no result at all.
 */
package com.ximalaya.kidknowledge.pages.login.captcha;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.login.ApiClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CaptchaModel extends ApiClient implements LoginPresenterContract.ImageVerifyModelContract {

    private LoginPresenterContract.CaptchaPresenterContract presenter;

    @Override
    public void attachPresenter(LoginPresenterContract.CaptchaPresenterContract presenter) {
        // Stores the presenter handed over by the contract.
        this.presenter = presenter;
    }

    @Override
    public void getCaptcha(@NonNull ResultCallback2<GetCaptchaBean> callback) {
        // Passes a null owner, so the request is not bound to any lifecycle and runs until it
        // completes or fails.
        getCaptcha(null, callback);
    }

    @Override
    public void getCaptcha(@Nullable LifecycleOwner lifecycleOwner, @NonNull final ResultCallback2<GetCaptchaBean> callback) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        // No manager means no request and no callback, so the presenter's view stays in whatever
        // state it was in.
        if (manager == null) {
            return;
        }

        Single<GetCaptchaBean> observable = manager.getServerApi().getCaptcha();

        // When present, the lifecycle binding cuts the request off once the owner's lifecycle
        // ends.
        if (lifecycleOwner != null)
            observable = observable
                    .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle());

        // observeOn is written before subscribeOn here, but the network call still runs on io and
        // the callbacks still run on the main thread.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetCaptchaBean>() {
                               @Override
                               public void accept(GetCaptchaBean getCaptchaBean) throws Exception {
                                   callback.onSuccess(getCaptchaBean);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Transport errors always use -1, a code the presenter's
                                   // special cases do not match, so the user sees this localized
                                   // message.
                                   callback.onError(-1, throwable.getLocalizedMessage());
                               }
                           }
                );
    }

    @Override
    public void verifyCaptcha(@NonNull String mobile, @NonNull String captcha,
                              @NonNull String codeId, @NonNull ResultCallback2<BaseBean> callback) {
        // Same null-owner delegation as the getCaptcha overload.
        verifyCaptcha(null, mobile, captcha, codeId, callback);
    }

    @Override
    public void verifyCaptcha(@Nullable LifecycleOwner lifecycleOwner, @NonNull String mobile, @NonNull String captcha,
                              @NonNull String codeId, @NonNull final ResultCallback2<BaseBean> callback) {
        // Form fields sent to the server; codeId ties the answer to the image it was typed from.
        Map<String, String> para = new HashMap<>();
        para.put("mobile", mobile);
        para.put("captcha", captcha);
        para.put("codeId", codeId);
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager == null) {
            return;
        }
        // The manager check comes after the map is built, so a missing manager only wastes that
        // small allocation.
        Single<BaseBean> observable = manager.getServerApi().validateCaptcha(para);
        if (lifecycleOwner != null)
            observable = observable
                    .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle());
        // Same threading as getCaptcha: the call runs on io and results arrive on the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                               @Override
                               public void accept(BaseBean baseBean) throws Exception {
                                   callback.onSuccess(baseBean);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   callback.onError(-1, throwable.getLocalizedMessage());
                               }
                           }
                );
    }

}
