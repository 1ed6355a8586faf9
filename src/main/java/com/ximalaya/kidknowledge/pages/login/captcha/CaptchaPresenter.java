/*
 * Drives the captcha dialog: it fetches images through the model, remembers the id the server
 * issued with the current image, and sends that id with the user's answer. Model responses are
 * mapped to view actions such as showing the image, toasts, clearing input or closing. Every view
 * call goes through a null check on getView(), so responses that arrive after the view is gone are
 * dropped.
 */
package com.ximalaya.kidknowledge.pages.login.captcha;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.captcha.GetCaptchaBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

public class CaptchaPresenter extends BasePresenter<LoginPresenterContract.ImageVerifyViewContract,
        LoginPresenterContract.ImageVerifyModelContract> implements LoginPresenterContract.CaptchaPresenterContract {

    /**
     * Server id of the image on screen; null from the start of each refresh until a successful
     * response.
     */
    private String codeId;

    public CaptchaPresenter(LoginPresenterContract.ImageVerifyViewContract view,
                            LoginPresenterContract.ImageVerifyModelContract model) {
        super(view, model);
    }

    @Override
    public void refreshCaptcha() {
        // Cleared first so a failed fetch cannot leave the previous image's id paired with the
        // next answer.
        codeId = null;
        getModel().getCaptcha(new ResultCallback2<GetCaptchaBean>() {
            @Override
            public void onSuccess(GetCaptchaBean getCaptchaBean) {
                handleCaptcha(getCaptchaBean);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showCaptchaError();
            }
        });
    }

    private void handleCaptcha(GetCaptchaBean bean) {
        // Only ret 0 counts as success; a null bean or any other ret shows the error toast and the
        // error view.
        if (bean == null || bean.ret != 0) {
            showCaptchaError();
        } else {
            showCaptchaImage(bean.data.captchaUrl);
            // The id is stored only when the image URL was handed to the view, keeping the two in
            // step.
            this.codeId = bean.data.codeId;
        }
    }

    private void showCaptchaImage(String url) {
        LoginPresenterContract.ImageVerifyViewContract view = getView();
        if (view != null) {
            view.loadImage(url);
        }
    }

    private void showCaptchaError() {

        LoginPresenterContract.ImageVerifyViewContract view = getView();
        if (view != null) {
            view.showToast(R.string.text_captcha_error);
            view.showImageError();
        }
    }

    @Override
    public void verifyCaptcha(String mobile, String captcha) {
        // Sends whatever codeId holds now, which is null if no image has loaded since the last
        // refresh.
        getModel().verifyCaptcha(mobile, captcha, codeId, new ResultCallback2<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                handleVerify(baseBean);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                handleVerifyError(errorCode, errorMsg);
            }
        });
    }

    private void handleVerify(BaseBean bean) {
        // A non-zero ret is routed to the same handler as a transport error, with the server's
        // code and message.
        if (bean.ret == 0) {
            onVerifySuccess();
        } else {
            handleVerifyError(bean.ret, bean.msg);
        }
    }

    private void handleVerifyError(int errorCode, String errorMsg) {
        LoginPresenterContract.ImageVerifyViewContract view = getView();
        if (view != null) {
            int msgId = -1;
            // For example, -2300 clears the input, shows the spinner, fetches a new image and
            // toasts the fixed verify-error text; -1001 closes the dialog and toasts the
            // mobile-format text; -1 or any other code toasts errorMsg.
            switch (errorCode) {
                case -1001:
                    view.dismissDialog();
                    msgId = R.string.text_error_mobile_format;
                    break;
                case -2300:
                    view.clearInput();
                    view.showImageLoading();
                    refreshCaptcha();
                    msgId = R.string.text_error_catpcha_verify;
                    break;
                default:
                    break;
            }

            // -1 marks that no fixed string was chosen, so the raw message is shown instead.
            if (msgId == -1) {
                view.showToast(errorMsg);
            } else {
                view.showToast(msgId);
            }
        }
    }

    private void onVerifySuccess() {
        LoginPresenterContract.ImageVerifyViewContract view = getView();
        if (view != null) {
            view.onVerifySuccess();
        }
    }

    @Override
    public void start() {

    }
}
