/*
 * Implements the login screens' account operations as RxJava chains that run requests on the io
 * scheduler and pass results to a ResultCallback2 on the Android main thread. SMS login has two
 * steps. First the server validates the code against the AES-encrypted mobile and a template id
 * read from ConfigCenter. Then the returned token goes to AccountManager.login. Sending a code is
 * two requests joined by flatMap: a nonce fetch, then a signed sendSms body. The login-state query
 * goes to the account service looked up from MainApplication when the model is built.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.passport.NonceBean;
import com.ximalaya.kidknowledge.bean.user.SmsCodeBean;
import com.ximalaya.kidknowledge.bean.user.WeChatBean;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.PassportRetrofitManager;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.SHA1;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.kidknowledge.utils.crypto.Rsa;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;
import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginError;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class LoginModel extends ApiClient implements LoginContract.AccountPresenter {
    /**
     * Resolved once when the model is constructed; only isLoggedIn reads it.
     */
    private AccountDelegate accountService =
            (AccountDelegate) MainApplication.getInstance().getService(ServiceKeys.accountKey);
    private Presenter presenter;

    @Override
    public void attachPresenter(Presenter v) {
        presenter = v;
    }

    @Override
    public void loginWithSms(String mobile, String code, final ResultCallback2<Account> callback) {
        // Fallback template id. It stays in use when the config lookup throws or returns a blank
        // value.
        String smsCodeTemplateId = "tpld7244fe4e8c4432f";

        // 获取短信登录的模板ID
        try {
            String templateId = ConfigCenter.getInstance().requireString("constants", "smsCodeTemplateId");
            // Blank or whitespace-only config values are ignored. A ConfigException is only
            // printed, so the fallback is kept in both cases.
            if (templateId != null && templateId.trim().length() != 0) {
                smsCodeTemplateId = templateId;
            }
        } catch (ConfigException e) {
            e.printStackTrace();
        }

        QxtRetrofitManager client = QxtRetrofitManager.Companion.getInstance();
        // With no client the method returns at once and the callback is never invoked, so the
        // caller gets neither success nor error.
        if (null == client) return;
        // The mobile is sent AES-encrypted and the code as given. The request runs on the io
        // scheduler and the consumers run on the main thread.
        client.getServerApi()
                .validateSmsCodeWithTemplate(AesUtil.encrypt(mobile), smsCodeTemplateId, code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SmsCodeBean>() {
                    @Override
                    public void accept(@Nullable SmsCodeBean bean) throws Exception {
                        // Only ret 0 with a non-null data.token moves on to account login. Any
                        // other response reports the server's ret and msg. For example, ret 0 with
                        // data null reaches the else branch and reports onError(0, msg).
                        if (bean.ret == 0 && bean.data != null && bean.data.token != null) {
                            Map<String, Object> map = new HashMap<>();
                            // The passport is the same encrypted mobile used in the validation
                            // request, paired with the token that request returned.
                            map.put("passport", AesUtil.encrypt(mobile));
                            map.put("token", bean.data.token);
                            // The account manager does the actual login with type "mobile". Its
                            // success passes the Account on, and a LoginError is forwarded with
                            // its own code and message.
                            AccountManager.login(null,
                                    map,
                                    new LoginCallback<Account>() {
                                        @Override
                                        public void onSuccess(Account account) {
                                            callback.onSuccess(account);
                                        }

                                        @Override
                                        public void onError(LoginError loginError) {
                                            callback.onError(loginError.getCode(), loginError.getMessage());
                                        }
                                    },
                                    "mobile");
                        } else {
                            callback.onError(bean.ret, bean.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The error is logged first. A timeout gets a fixed network message and
                        // anything else its localized message, both with code -1, so callers
                        // cannot tell them apart by code.
                        Log.e(LoginModel.this.getClass().getSimpleName(), Log.getStackTraceString(throwable));
                        if (throwable instanceof SocketTimeoutException)
                            callback.onError(-1, "网络异常，请稍后再试");
                        else {
                            callback.onError(-1, throwable.getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public void fetchWeChatInfo(final ResultCallback2<WeChatBean> callback) {
        QxtRetrofitManager client = QxtRetrofitManager.Companion.getInstance();
        if (null == client) return;
        // Only a bean with ret 0 reaches the callback. A non-zero ret or a failed request calls
        // neither onSuccess nor onError, so the caller just gets no update.
        client.getServerApi()
                .authorizeWeChat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        WeChatBean bean = (WeChatBean) o;
                        if (bean.ret == 0) {
                            callback.onSuccess(bean);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 请求失败时不做处理
                    }
                });
    }

    @Override
    public void fetchLoginQrCode(final ResultCallback2<String> callback) {
        QxtRetrofitManager client = QxtRetrofitManager.Companion.getInstance();
        if (null == client) return;
        client.getServerApi()
                .getRegisterInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        JsonObject bean = (JsonObject) o;
                        // ret is read as an int from the raw JSON object. A non-zero ret produces
                        // no callback at all.
                        int ret = bean.get("ret").getAsJsonPrimitive().getAsInt();
                        if (ret == 0) {
                            // The QR image URL is read from data.register as a string and handed
                            // to the caller.
                            String imageUrl = bean.getAsJsonObject().get("data").getAsJsonObject().get("register").getAsString();
                            callback.onSuccess(imageUrl);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 请求失败时不做处理
                    }
                });
    }

    @Override
    public void sendSmsCodeBound(@Nullable LifecycleOwner lifecycle, @NonNull final String mobile, int msgType, @NonNull final ResultCallback2<BaseBean> callback) {
        final String templateId;
        String smsCodeTemplateId;

        // 获取短信验证码的模板ID
        try {
            // Same config key and fallback as loginWithSms. Here the exception path sets null, so
            // the blank check below selects the fallback.
            smsCodeTemplateId = ConfigCenter.getInstance().requireString("constants", "smsCodeTemplateId");
        } catch (ConfigException e) {
            e.printStackTrace();
            smsCodeTemplateId = null;
        }
        if (smsCodeTemplateId == null || smsCodeTemplateId.trim().length() == 0) {
            templateId = "tpld7244fe4e8c4432f";
        } else {
            templateId = smsCodeTemplateId;
        }

        // sendType 1 is put in the body and also written literally into the signature string
        // below, so the two must change together.
        final String sendType = "1";

        // 请求的URL类型: 1.  获取nonce
        PassportRetrofitManager.ApiClientHolder.getInstance().getPassportApi().getNonce(String.valueOf(System.currentTimeMillis()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((Function<Response<NonceBean>, Single<? extends BaseBean>>) response -> {
                    // Runs once the nonce response arrives. Its body's nonce feeds both the
                    // signature and the request body, so an exception here, such as a missing
                    // body, ends in the error consumer.
                    Map<String, Object> map = new HashMap<>();
                    // The mobile is RSA-encrypted here, unlike the AES encryption used for login.
                    // This same ciphertext is both signed and sent.
                    String encrypt = Rsa.encryptByPublicKey(mobile);
                    map.put("templateId", templateId);
                    // The signing key depends on AppConstants.ENABLED. It is appended to the
                    // signed string but never placed in the body.
                    String api =
                            AppConstants.ENABLED ? "PRODUCT_SIGN_KEY_PLACEHOLDER" :
                                    "TEST_SIGN_KEY_PLACEHOLDER";  // 固定值，不可变
                    // The parameters are joined in alphabetical key order as key=value with '&',
                    // and the key is appended. The whole string is upper-cased, hashed with SHA1,
                    // and the digest is lower-cased. Example:
                    // mobile=X&nonce=N&sendType=1&templateId=T&K is hashed as
                    // MOBILE=X&NONCE=N&SENDTYPE=1&TEMPLATEID=T&K.
                    String sign =
                            SHA1.encode(("mobile=" + encrypt + "&nonce=" + response.body().nonce + "&sendType=1&" + "templateId=" +
                                    templateId + "&" + api).toUpperCase()).toLowerCase();
                    map.put("signature", sign);
                    map.put("sendType", sendType);
                    map.put("nonce", response.body().nonce);
                    map.put("mobile", encrypt);
                    // The map is serialized to a JSON object and sent as a UTF-8 JSON request
                    // body.
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    okhttp3.RequestBody requestBody =
                            okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));
                    // 请求的URL类型: 2. 发送验证码
                    return PassportRetrofitManager.ApiClientHolder.getInstance().getPassportApi().sendSms(requestBody);  // 发送验证码
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean bean) throws Exception {
                        // Any non-zero ret is reported with the server's ret and message.
                        if (bean.ret == 0) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onError(bean.ret, bean.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same -1 mapping as loginWithSms, but without logging the throwable.
                        if (throwable instanceof SocketTimeoutException)
                            callback.onError(-1, "网络异常，请稍后再试");
                        else {
                            callback.onError(-1, throwable.getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public void sendSmsCode(@NonNull final String mobile, int msgType, @NonNull final ResultCallback2<BaseBean> callback) {
        // Delegates with no lifecycle owner, keeping the same msgType and callback.
        sendSmsCodeBound(null, mobile, msgType, callback);
    }

    @Override
    public boolean isLoggedIn() {
        return accountService.isLoggedIn();
    }

    @Override
    public boolean isAgreementAccepted() {
        // Always true, so with this model the presenters' agreement check never stops the
        // logged-in shortcut.
        return true;
    }
}
