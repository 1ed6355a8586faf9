/*
 * Checks how SmsLoginPresenter handles send answers, using a stub model and a view that records
 * its calls, with no screen or network. The stub answers each send at once with the ret set just
 * before it. The three sends therefore run in turn, and the recorded calls come out in order: 0
 * starts the countdown, -2302 asks for the captcha, and -2303 reports an error with its message.
 */
package com.ximalaya.kidknowledge.pages.login;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.WeChatBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.Account;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The code page's rule: what a send answer leads to (countdown, the captcha, the daily-limit message). */
public class SmsLoginPresenterTest {

    @Test
    public void sendAnswersLeadToCountdownCaptchaOrTheDailyLimitMessage() {
        // Both stubs are this class's own View and Model, not Android's View.
        View view = new View();
        Model model = new Model();
        SmsLoginPresenter presenter = new SmsLoginPresenter(view, model);

        // sendRet is set before each send because the stub reads it at the moment the send is
        // made.
        model.sendRet = 0;
        presenter.sendCode("13800000001");
        model.sendRet = -2302;
        presenter.sendCode("13800000001");
        model.sendRet = -2303;
        presenter.sendCode("13800000001");

        // There is no loading or hide entry: these sends never call showLoadingDialog or
        // hideLoadingDialog, although the view would record them.
        assertEquals("[countdown, captcha, error -2303 超出每天最多10条验证短信的限制，请明天重试]", view.calls.toString());
    }

    /**
     * The send methods answer synchronously through onSuccess, with a bean whose ret is sendRet.
     * The other methods do nothing or return fixed values.
     */
    private static class Model implements LoginContract.AccountPresenter {
        int sendRet;

        @Override
        public void attachPresenter(Presenter presenter) {
        }

        @Override
        public boolean isAgreementAccepted() {
            return true;
        }

        @Override
        public void fetchWeChatInfo(ResultCallback2<WeChatBean> callback) {
        }

        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public void fetchLoginQrCode(ResultCallback2<String> callback) {
        }

        @Override
        public void sendSmsCode(@NonNull String mobile, int smsType, @NonNull ResultCallback2<BaseBean> callback) {
            BaseBean bean = new BaseBean();
            bean.ret = sendRet;
            callback.onSuccess(bean);
        }

        @Override
        public void loginWithSms(String mobile, String smsCode, ResultCallback2<Account> callback) {
        }

        @Override
        public void sendSmsCodeBound(@Nullable LifecycleOwner lifeCycle, @NonNull String mobile, int smsType,
                @NonNull ResultCallback2<BaseBean> callback) {
            // The lifecycle-bound send goes through the same stub, so the presenter may use either
            // method.
            sendSmsCode(mobile, smsType, callback);
        }
    }

    /**
     * Records each result call as a word, in call order; errors also carry their code and message.
     */
    private static class View implements LoginContract.VerifyCodeView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onVerifySuccess() {
            calls.add("success");
        }

        @Override
        public void onVerifyError(int errCode, String message) {
            calls.add("error " + errCode + " " + message);
        }

        @Override
        public void openPasswordPage(@Nullable String mobile, @Nullable String token) {
        }

        @Override
        public void showCaptcha() {
            calls.add("captcha");
        }

        @Override
        public void startResendCountdown() {
            calls.add("countdown");
        }

        @Override
        public void saveLoginAndFinish() {
        }

        @Override
        public void showLoadingDialog() {
            calls.add("loading");
        }

        @Override
        public void hideLoadingDialog() {
            calls.add("hide");
        }

        @Override
        public void setPresenter(LoginContract.VerifyCodePresenter presenter) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError(int icon, int error, String msg, android.view.View.OnClickListener listener) {
        }

        @Override
        public void hideError() {
        }
    }
}
