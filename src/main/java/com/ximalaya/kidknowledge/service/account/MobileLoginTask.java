/*
 * Handles login of type "mobile". It sends the caller's params to the fastLogin endpoint and
 * reports the result through the LoginCallback. The request runs on an io thread and the callback
 * runs on the main thread. An Account is built from the returned user info only when the response
 * body exists and its ret is 0.
 */
package com.ximalaya.kidknowledge.service.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginError;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Map;

import retrofit2.Response;

/**
 * 移动登录
 */
public class MobileLoginTask extends LoginHandler<Account> {

    public static final String MOBILE_TYPE = "mobile";

    @Override
    protected void doLogin(@Nullable AppCompatActivity activity, final Map<String, String> params, final @NonNull LoginCallback<Account> callback) {
        QxtRetrofitManager instance = QxtRetrofitManager.Companion.getInstance();
        // When the Retrofit manager is unavailable, no request is made and the callback is never
        // called.
        if (instance != null) {
            Single<Response<UserInfoBean>> observable = instance.getServerApi().fastLogin(params);
            if (activity != null) {
                // With an activity, delivery of the result is tied to that activity's lifecycle.
                // Without one, the result is delivered regardless of any screen.
                observable = observable.compose(AndroidLifecycle.createLifecycleProvider(activity).bindToLifecycle());
            }
            // The request runs on an io scheduler. Both consumers below run on the Android main
            // thread.
            observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<UserInfoBean>>() {
                @Override
                public void accept(@Nullable Response<UserInfoBean> userInfoBeanResponse) throws Exception {
                    // Success requires a response, a non-null body, and ret equal to 0. Any other
                    // ret is reported as an error below.
                    if (userInfoBeanResponse != null && userInfoBeanResponse.body() != null && userInfoBeanResponse.body().ret == 0) {
                        callback.onSuccess(new Account(userInfoBeanResponse.body()));
                    } else {
                        // Example: an HTTP error whose body is null gives LoginError(-1, "Unknown
                        // error!"). A body with ret 5 gives ret 5 and the body's msg.
                        int ret = userInfoBeanResponse != null && userInfoBeanResponse.body() != null ? userInfoBeanResponse.body().ret : -1;
                        String msg = userInfoBeanResponse != null && userInfoBeanResponse.body() != null ? userInfoBeanResponse.body().msg : "Unknown error!";
                        callback.onError(new LoginError(ret, msg));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Network and parsing failures are reported with code -1 and the throwable's
                    // localized message.
                    callback.onError(new LoginError(-1, throwable.getLocalizedMessage()));
                }
            });
        }
    }

    @Override
    @NonNull
    public String getType() {
        // Key under which this handler is matched to a login request's type.
        return MOBILE_TYPE;
    }

}
