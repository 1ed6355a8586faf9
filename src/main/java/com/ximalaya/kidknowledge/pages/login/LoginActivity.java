/*
 * Collects a mobile number for an SMS code, or hands off to the password page or to WeChat
 * sign-in, and routes each presenter result to a dialog, a toast, the verify-code page or the main
 * page. The presenter object is built in onCreate, and the field that holds it is assigned only in
 * setPresenter; onResume restarts the presenter each time. The service and loading dialogs are
 * inflated through LayoutInflaterAgent: each call packs the inflate arguments and an AspectJ join
 * point into a state array, wraps them in a closure, and lets the agent run the plain inflate
 * helpers below. The validated number kept in mobile feeds the captcha dialog and the verify-code
 * page.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.bean.user.WeChatBean;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.ImageLoader;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 登录入口：输入手机号获取短信验证码，或改用密码、微信登录。Every login redirect of the app
 * (route login) lands here; a user who is already logged in goes straight on to the main page.
 */
public class LoginActivity extends AppCompatActivity implements LoginContract.LoginPresenter, View.OnClickListener {

    public static final String LOGIN_ROUTE = "login";

    /**
     * The SMS template type of a login code, as the verify-code page sends it again.
     */
    private static final int SMS_TYPE_LOGIN = 6;

    /**
     * Static descriptions of the two inflate signatures, one taking resource and root and one that
     * also takes attachToRoot. They are built once in the static initializer and used to make a
     * join point for each inflate.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;

    /**
     * Despite its type name, this is the object the screen calls for start, SMS codes and WeChat
     * login; it is assigned only in setPresenter.
     */
    private LoginContract.LoginView presenter;

    private EditText mobileInput;
    private CheckBox agreementBox;
    private ImageView registerCodeView;

    private Dialog loadingDialog;
    private Dialog serviceDialog;

    /**
     * Set only after sendCode has validated the number. The captcha dialog and onSmsCodeSent read
     * it, so both depend on an earlier sendCode.
     */
    private String mobile;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 150);
        ajc$tjp_1 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 170);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.et_login_mobile);
        agreementBox = findViewById(R.id.cb_login_agreement);
        registerCodeView = findViewById(R.id.iv_login_register_code);
        findViewById(R.id.btn_login_send_code).setOnClickListener(this);
        findViewById(R.id.tv_login_password).setOnClickListener(this);
        findViewById(R.id.tv_login_wechat).setOnClickListener(this);

        new LoginPresenter(this, new LoginModel());
    }

    /**
     * Checked again on each return, so a login finished on the verify-code page goes on to main.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so both dialogs
        // are dismissed first.
        hideLoadingDialog();
        if (serviceDialog != null) {
            serviceDialog.dismiss();
            serviceDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_send_code) {
            sendCode();
        } else if (id == R.id.tv_login_password) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"));
            intent.putExtra("PAGE_TYPE", 3);
            startActivity(intent);
        } else if (id == R.id.tv_login_wechat) {
            // The loading dialog stays up until a WeChat callback or an error hides it.
            showLoadingDialog();
            presenter.loadWeChatInfo();
        }
    }

    /**
     * The code is asked for only with an 11-digit mobile and the agreement accepted; without the
     * agreement the service dialog asks for it first.
     */
    private void sendCode() {
        // trim removes only outer spaces: " 12345678901 " passes, "123 4567 8901" fails
        // isDigitsOnly, and "1234567890" fails the length check.
        String number = mobileInput.getText().toString().trim();
        if (number.length() != 11 || !TextUtils.isDigitsOnly(number)) {
            Toast.makeText(this, R.string.text_error_mobile_format, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!agreementBox.isChecked()) {
            showServiceDialog();
            return;
        }
        mobile = number;
        showLoadingDialog();
        presenter.requestSmsCode(number);
    }

    private void showServiceDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The join point records the inflate target, the inflater and the arguments. The state
        // array repeats them in the order the closure unpacks them: activity, inflater, boxed
        // layout id, root and join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, inflater, Conversions.intObject(R.layout.layout_service_dialog), null);
        Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_service_dialog), null, joinPoint};
        // With a null root, the layout comes back unattached and ready to be the dialog's content.
        View view = inflateThroughAgent(new LoginLayoutJoinPoint(state));

        WebView message = view.findViewById(R.id.message_web);
        // The tips string is rendered as HTML with no base URL.
        message.loadDataWithBaseURL(null, getString(R.string.login_tips), "text/html", "UTF-8", null);
        serviceDialog = new Dialog(this);
        // The dialog cannot be cancelled, so only its two buttons close it.
        serviceDialog.setCancelable(false);
        serviceDialog.setContentView(view);
        view.findViewById(R.id.btn_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDialog.dismiss();
                // Ticking the box first lets the retried sendCode pass the agreement check.
                agreementBox.setChecked(true);
                sendCode();
            }
        });
        view.findViewById(R.id.btn_n).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDialog.dismiss();
            }
        });
        serviceDialog.show();
    }

    private static View inflateThroughAgent(AroundClosure closure) {
        // Runtime exceptions and errors pass through unchanged; any other Throwable from the agent
        // is wrapped in IllegalStateException, because this method declares no checked exceptions.
        try {
            return (View) LayoutInflaterAgent.getInstance().aroundInflate(closure.linkClosureAndJoinPoint(4112));
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    // Target of the AspectJ around-closure LoginLayoutJoinPoint.
    static final View inflateServiceLayout(LoginActivity activity, LayoutInflater inflater, int resource, ViewGroup root,
            JoinPoint joinPoint) {
        // inflate with a null root returns the inflated layout's root view unattached.
        return inflater.inflate(resource, root);
    }

    // Target of the AspectJ around-closure LoginLayoutWithHandlerJoinPoint.
    static final View inflateLoadingLayout(LoginActivity activity, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        // With attachToRoot false and a null root, the layout also comes back unattached.
        return inflater.inflate(resource, root, attachToRoot);
    }

    private void goMain() {
        // The dialog is dismissed before leaving so it does not outlive the page; CLEAR_TOP drops
        // activities above an existing main page.
        hideLoadingDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void setPresenter(LoginContract.LoginView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoadingDialog() {
        // Returns early while a loading dialog is showing, so repeated calls never stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, inflater, new Object[]{
                Conversions.intObject(R.layout.toast_loading_layout), null, Conversions.booleanObject(false)});
        Object[] state = {this, inflater, Conversions.intObject(R.layout.toast_loading_layout), null,
                Conversions.booleanObject(false), joinPoint};
        View view = inflateThroughAgent(new LoginLayoutWithHandlerJoinPoint(state));
        loadingDialog = new Dialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulled so that the next show builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showError(int icon, int error, String msg, View.OnClickListener listener) {
        // Only the error code and the message are passed on, so presenter errors get the same
        // captcha and toast handling as login errors.
        onLoginError(error, msg);
    }

    @Override
    public void hideError() {
    }

    @Override
    public void onLoginFinished() {
        goMain();
    }

    /**
     * WeChat login result: 1 carries the user, whose account is kept before going on.
     */
    @Override
    public void onUserInfoLoaded(int errorCode, UserInfoBean userInfo) {
        hideLoadingDialog();
        if (errorCode == 1 && userInfo != null) {
            AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
            // The account is applied before goMain opens the main page.
            accountDelegate.applyAccount(new Account(userInfo));
            goMain();
        } else {
            Toast.makeText(this, R.string.errcode_login, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        hideLoadingDialog();
        // Past the send limit an image captcha is asked for; its right answer sends the code.
        if (errorCode == -2302) {
            // The dialog receives the kept mobile and takes onSmsCodeSent as its success callback.
            new CaptchaPresenter(new CaptchaDialog(this, mobile, this::onSmsCodeSent), new CaptchaModel());
            return;
        }
        // TextUtils.isEmpty also treats null as empty, so a null or empty message falls back to
        // the default login error.
        Toast.makeText(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.errcode_login) : errorMessage,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWeChatLoaded(final WeChatBean bean) {
        hideLoadingDialog();
        // Without app data the sign-in ends quietly, with only the dialog hidden.
        if (bean == null || bean.data == null) {
            return;
        }
        // The helper hands the WeChat auth code to onFailure; it is exchanged for the user.
        new WeChatLoginHelper(new WeChatLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(String code) {
            }

            @Override
            public void onFailure(String code) {
                showLoadingDialog();
                // The state value received from the server is sent back together with the code.
                presenter.loginWithWeChatCode(bean.data.state, code);
            }
        }).login(this, bean.data.appId, bean.data.state, bean.data.scope);
    }

    @Override
    public void onWeChatLogin() {
        hideLoadingDialog();
    }

    @Override
    public void onLoginSuccess(@Nullable String token, @Nullable String mobile) {
        goMain();
    }

    /**
     * The code is on its way: the verify-code page takes the mobile and finishes the login.
     */
    @Override
    public void onSmsCodeSent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://verify_code"));
        intent.putExtra("mobile", mobile);
        intent.putExtra("smsType", SMS_TYPE_LOGIN);
        startActivity(intent);
    }

    @Override
    public void onSkipLogin() {
        goMain();
    }

    /**
     * Shows the registration QR code image at the given address.
     */
    @Override
    public void onRegisterCodeLoaded(String imageUrl) {
        // A null or empty address leaves the code image as it was.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        registerCodeView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(registerCodeView, imageUrl, null, null, false);
    }
}
