/*
 * Drives the main login screen. User actions go to the model (LoginContract.AccountPresenter), and
 * each callback becomes a view call that is skipped when the view is gone. On start, a model
 * already logged in lets the view skip login. SMS code requests and SMS login report failures
 * through showError, while QR-code and WeChat-info loads drop failures. The WeChat-code login
 * calls the server client directly instead of going through the model.
 */
package com.ximalaya.kidknowledge.pages.login;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.bean.user.WeChatBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.Account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class LoginPresenter extends BasePresenter<LoginContract.LoginPresenter, LoginContract.AccountPresenter> implements LoginContract.LoginView {

    public LoginPresenter(LoginContract.LoginPresenter view, LoginContract.AccountPresenter model) {
        super(view, model);
    }

    @Override
    public void start() {
        // With LoginModel, isAgreementAccepted is always true, so this reduces to the login check.
        if (getModel().isLoggedIn() && getModel().isAgreementAccepted()) {
            LoginContract.LoginPresenter view = getView();
            if (view == null) return;
            view.onSkipLogin();
        }
    }

    /**
     * Requests an SMS code with msgType 6. On ret 0 it hides loading and calls onSmsCodeSent; otherwise
     * it shows the error.
     */
    @Override
    public void requestSmsCode(String phoneNumber) {
        ((LoginContract.AccountPresenter) getModel()).sendSmsCode(phoneNumber, 6, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleResult((BaseBean) object);
            }

            @Override
            public void onError(int code, String message) {
                showError(code, message);
            }

            public void handleResult(BaseBean bean) {
                if (bean.ret != 0) {
                    showError(bean.ret, bean.msg);
                } else {
                    // hideLoading runs only on success; the error path goes through showError,
                    // which does not hide loading itself.
                    LoginContract.LoginPresenter view = getView();
                    if (view == null) return;
                    view.hideLoading();
                    view.onSmsCodeSent();
                }
            }
        });
    }

    @Override
    public void loginWithSms(String phoneNumber, String verifyCode) {
        ((LoginContract.AccountPresenter) getModel()).loginWithSms(phoneNumber, verifyCode, new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                // The Account itself is not used; success only tells the view through
                // onLoginFinished.
                handleLogin((Account) object);
            }

            @Override
            public void onError(int code, String message) {
                showError(code, message);
            }

            public void handleLogin(Account account) {
                onLoginSuccess();
            }
        });
    }

    @Override
    public void showError(int code, String message) {
        // Shared error exit for both SMS calls. The code passes through unchanged, including -1
        // for network failures from LoginModel.
        LoginContract.LoginPresenter view = getView();
        if (view == null) return;
        view.onLoginError(code, message);
    }

    private void onCodeSent() {
        LoginContract.LoginPresenter view = getView();
        if (view == null) return;
        view.onWeChatLogin();
    }

    private void onLoginSuccess() {
        LoginContract.LoginPresenter view = getView();
        if (view == null) return;
        view.onLoginFinished();
    }

    /**
     * Fetches the registration QR image URL and hands it to onRegisterCodeLoaded. Failures are ignored.
     */
    @Override
    public void loadRegisterCode() {
        ((LoginContract.AccountPresenter) getModel()).fetchLoginQrCode(new ResultCallback2() {

            @Override
            public void onSuccess(Object object) {
                handleQrCode((String) object);
            }

            // Errors are dropped. LoginModel's fetchLoginQrCode never calls onError anyway, since
            // it ignores non-zero ret and failures.
            @Override
            public void onError(int code, String message) {
            }

            public void handleQrCode(String qrcode) {
                if (getView() != null) {
                    getView().onRegisterCodeLoaded(qrcode);
                }
            }
        });
    }

    @Override
    public void navigateToTerms() {
    }

    @Override
    public void loadWeChatInfo() {
        ((LoginContract.AccountPresenter) getModel()).fetchWeChatInfo(new ResultCallback2() {
            @Override
            public void onSuccess(Object object) {
                handleWeChat((WeChatBean) object);
            }

            // Ignored, matching LoginModel, which reports only ret 0 results for this request.
            @Override
            public void onError(int code, String message) {
            }

            public void handleWeChat(WeChatBean bean) {
                if (getView() != null) {
                    getView().onWeChatLoaded(bean);
                }
            }
        });
    }

    @Override
    public void loginWithWeChatCode(String state, String code) {
        getView().showLoadingDialog();
        QxtRetrofitManager client = QxtRetrofitManager.Companion.getInstance();
        if (null == client) return;
        // The server takes the code and the state. Note that they are passed as (code, state), the
        // reverse of this method's parameter order.
        client.getServerApi()
                .wechatCallback(code, state)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoBean>() {
                    @Override
                    public void accept(UserInfoBean userInfoBean) throws Exception {
                        LoginContract.LoginPresenter view = getView();
                        if (view == null) return;
                        // The view gets status 1 with the user info when ret is 0, otherwise
                        // status 2 with null.
                        if (userInfoBean.ret == 0) {
                            view.onUserInfoLoaded(1, userInfoBean);
                        } else {
                            view.onUserInfoLoaded(2, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoginContract.LoginPresenter view = getView();
                        if (view == null) return;
                        // A failed request only hides the loading dialog; no error is reported to
                        // the view.
                        view.hideLoadingDialog();
                    }
                });
    }
}
