/*
 * Groups the interfaces that tie the login screens to their presenters and account data.
 * AccountPresenter exposes the account operations. LoginPresenter holds the result callbacks of
 * the main login flow, and LoginView holds the requests that flow makes. VerifyCodePresenter
 * receives the code screen's requests, and VerifyCodeView lists what that screen can be told in
 * return.
 */
package com.ximalaya.kidknowledge.pages.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.bean.user.WeChatBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.Account;

public interface LoginContract {

    /**
     * Apart from the agreement and login-state checks, each operation here is asynchronous and
     * reports through a ResultCallback2.
     */
    interface AccountPresenter extends Model<com.ximalaya.kidknowledge.Presenter> {

        boolean isAgreementAccepted();

        void fetchWeChatInfo(ResultCallback2<WeChatBean> callback);

        boolean isLoggedIn();

        void fetchLoginQrCode(ResultCallback2<String> callback);

        void sendSmsCode(@NonNull String mobile, int smsType, @NonNull ResultCallback2<BaseBean> callback);

        void loginWithSms(String mobile, String smsCode, ResultCallback2<Account> callback);

        /**
         * Takes the same inputs as sendSmsCode, plus a LifecycleOwner that callers may pass as
         * null.
         */
        void sendSmsCodeBound(@Nullable LifecycleOwner lifeCycle, @NonNull String mobile, int smsType, @NonNull ResultCallback2<BaseBean> callback);
    }

    interface LoginPresenter extends LoadingView<LoginView> {

        void onLoginFinished();

        void onUserInfoLoaded(int errorCode, UserInfoBean userInfo);

        void onLoginError(int errorCode, String errorMessage);

        void onWeChatLoaded(WeChatBean bean);

        void onWeChatLogin();

        void onLoginSuccess(@Nullable String token, @Nullable String mobile);

        void onSmsCodeSent();

        void onSkipLogin();

        void onRegisterCodeLoaded(String imageUrl);
    }

    /**
     * VerifyCodeActivity calls sendCode when resending, verifyCode once six characters are typed,
     * and refreshState on every resume.
     */
    interface VerifyCodePresenter extends com.ximalaya.kidknowledge.Presenter {

        void sendCode(String mobile);

        void verifyCode(String mobile, String code);

        void handleError(int errorCode, String errorMessage);

        void refreshState();
    }

    interface LoginView extends com.ximalaya.kidknowledge.Presenter {

        void showError(int errCode, String message);

        void requestSmsCode(String phoneNumber);

        void navigateToTerms();

        void loadRegisterCode();

        void loginWithSms(String phoneNumber, String verifyCode);

        void loadWeChatInfo();

        void loginWithWeChatCode(String state, String code);
    }

    /**
     * VerifyCodeActivity implements this view.
     */
    interface VerifyCodeView extends LoadingView<VerifyCodePresenter> {

        void onVerifySuccess();

        void onVerifyError(int errCode, String message);

        void openPasswordPage(@Nullable String mobile, @Nullable String token);

        void showCaptcha();

        void startResendCountdown();

        void saveLoginAndFinish();
    }
}
