/*
 * Drives the verification-code screen. start begins the resend countdown, and sendCode asks the
 * model for a new code and restarts the countdown on success. verifyCode logs in with the entered
 * code behind a loading dialog. Special ret codes from sendCode open a captcha or show the
 * daily-limit message, and every other failure ends in handleError. refreshState asks the view to
 * save and finish once the model reports a logged-in account.
 */
package com.ximalaya.kidknowledge.pages.login;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.Account;

import java.util.HashMap;
import java.util.Map;

public class SmsLoginPresenter extends BasePresenter<LoginContract.VerifyCodeView, LoginContract.AccountPresenter> implements LoginContract.VerifyCodePresenter {

    public SmsLoginPresenter(LoginContract.VerifyCodeView view, LoginContract.AccountPresenter model) {
        super(view, model);
    }

    @Override
    public void start() {
        // The countdown starts as soon as the screen starts, before any resend through sendCode.
        LoginContract.VerifyCodeView view = getView();
        if (view == null) return;
        view.startResendCountdown();
    }

    @Override
    public void refreshState() {
        // Same check as LoginPresenter.start, but here the view saves the login and finishes
        // instead of skipping.
        if (getModel().isLoggedIn() && getModel().isAgreementAccepted()) {
            getView().saveLoginAndFinish();
        }
    }

    @Override
    public void sendCode(String phoneNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        ((LoginContract.AccountPresenter) getModel()).sendSmsCode(
                phoneNumber,
                6,
                new ResultCallback2() {
                    @Override
                    public void onSuccess(Object object) {
                        handleResult((BaseBean) object);
                    }

                    @Override
                    public void onError(int code, String message) {
                        handleError(code, message);
                    }

                    public void handleResult(BaseBean bean) {
                        // -2302 opens the captcha. -2303 is the daily limit of 10 codes and
                        // gets a fixed message. Other non-zero codes show the server message, and
                        // 0 restarts the countdown.
                        if (bean.ret == -2302) {
                            requestCaptcha();
                        } else if (bean.ret == -2303) {
                            String msg = "超出每天最多10条验证短信的限制，请明天重试";
                            handleError(bean.ret, msg);
                        } else if (bean.ret != 0) {
                            handleError(bean.ret, bean.msg);
                        } else {
                            LoginContract.VerifyCodeView view = getView();
                            if (view == null) return;
                            view.startResendCountdown();
                        }
                    }
                });
    }

    @Override
    public void verifyCode(String phoneNumber, String verifyCode) {
        LoginContract.VerifyCodeView view = getView();
        // The dialog is hidden only in handleLogin; the error path reports through onVerifyError
        // without hiding it here.
        if (view != null) view.showLoadingDialog();
        ((LoginContract.AccountPresenter) getModel()).loginWithSms(phoneNumber, verifyCode, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleLogin((Account) object);
            }

            @Override
            public void onError(int code, String message) {
                handleError(code, message);
            }

            public void handleLogin(Account account) {
                LoginContract.VerifyCodeView view = getView();
                if (view != null) view.hideLoadingDialog();
                // Every branch, whatever the account or its pwdStatus, ends in onLoginSuccess, so
                // a present view always receives onVerifySuccess.
                if (account != null) {
                    UserInfo userInfo = account.getUserInfo();
                    if (userInfo != null) {
                        if (userInfo.pwdStatus == 2 && view != null) {
                            onLoginSuccess();
                        } else {
                            onLoginSuccess();
                        }
                    } else {
                        onLoginSuccess();
                    }
                } else {
                    onLoginSuccess();
                }
            }
        });
    }

    @Override
    public void handleError(int code, String message) {
        LoginContract.VerifyCodeView view = getView();
        if (view == null) return;
        view.onVerifyError(code, message);
    }

    private void requestCaptcha() {
        // Reached only when sendCode gets ret -2302. With no view, the captcha request is dropped.
        LoginContract.VerifyCodeView view = getView();
        if (view != null) {
            view.showCaptcha();
        }
    }

    private void onLoginSuccess() {
        // With no view, success is dropped after the dialog handling above.
        LoginContract.VerifyCodeView view = getView();
        if (view != null) {
            view.onVerifySuccess();
        }
    }
}
