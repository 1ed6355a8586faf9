/*
 * Lets the user enter the SMS code sent to the mobile number from the launch intent, then verifies
 * it through a VerifyCodePresenter. Typing goes into one EditText whose text is mirrored into six
 * digit boxes, and reaching six characters submits the code. Results come back through the
 * VerifyCodeView methods: success saves the login and closes the screen, errors become toasts or a
 * captcha dialog, and the countdown locks the resend action for 60 seconds. onCreate needs both
 * intent extras, and setPresenter must attach a presenter before onResume.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.MobileNumberStore;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 验证码输入界面
 * <p>
 * {@link R.layout#activity_verify_code}
 */
@Route(paths = VerifyCodeActivity.VERIFY_CODE_ROUTE)
public class VerifyCodeActivity extends BaseLoaderActivity2 implements View.OnClickListener, CaptchaDialog.CaptchaListener, LoginContract.VerifyCodeView {

    public static final String VERIFY_CODE_ROUTE = "verify_code";

    /**
     * Sets both the number of digit boxes and the text length that triggers automatic submission.
     */
    private static final int CODE_LENGTH = 6;
    /**
     * Built once at class load by initTracePoints and reused for every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private LoginContract.VerifyCodePresenter presenter;

    private String mobile;
    /**
     * -1 marks a missing smsType extra, which makes onCreate close the screen.
     */
    private int smsType = -1;

    private TextView mobileText;
    private EditText codeInput;
    private TextView[] codeViews;
    private TextView hintActionView;

    private CountDownTimer countDownTimer;
    private Dialog loadingDialog;

    static {
        initTracePoints();
    }

    // Join point metadata used by the click tracking aspect
    private static void initTracePoints() {
        // Describes onClick's signature for the click tracker; onClick pairs it with the clicked
        // view on each event.
        Factory factory = new Factory("VerifyCodeActivity.java", VerifyCodeActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.login.VerifyCodeActivity", "android.view.View",
                        "view", "", "void"), 149);
    }

    @Override
    public void setPresenter(LoginContract.VerifyCodePresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * The LoadingView callbacks are left empty; this screen shows progress through
     * showLoadingDialog and hideLoadingDialog instead.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(int errCode, int statusCode, String message, View.OnClickListener retryListener) {

    }

    @Override
    public void hideError() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);

        mobile = getIntent().getStringExtra("mobile");
        smsType = getIntent().getIntExtra("smsType", -1);

        // Without a number or an SMS type there is nothing to verify, so the screen closes before
        // any view is bound. Later methods rely on mobile being non-empty.
        if (TextUtils.isEmpty(mobile) || smsType == -1) {
            finish();
            return;
        }

        getCustomToolBar().setTitle("");

        mobileText = findViewById(R.id.tv_mobile_number);
        mobileText.setText(mobile);

        hintActionView = findViewById(R.id.tv_hint_action);
        // codeInput must be found before initCodeViews, because initCodeViews reads its current
        // text.
        codeInput = findViewById(R.id.et_code);
        hintActionView.setOnClickListener(this);

        initCodeViews();
        addCodeWatcher();

        // The keyboard is requested half a second later rather than at once, after the layout has
        // had time to attach.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 500);

        // No reference to this local presenter is kept; the presenter field is set only through
        // setPresenter.
        SmsLoginPresenter smsLoginPresenter = new SmsLoginPresenter(this, new LoginModel());
        smsLoginPresenter.start();
    }

    private void addCodeWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is mirrored into the boxes. Only a length of exactly six submits, so
                // five characters keep waiting and any other length does nothing.
                String codeTxt = s.toString();
                showCodeDigits(s.toString());

                if (codeTxt.length() == CODE_LENGTH) {
                    submitCode();
                }
            }
        });
    }

    private void submitCode() {
        submitVerifyCode();
    }

    private void showCodeDigits(String code) {
        char[] chars = code.toCharArray();

        for (int i = 0; i < codeViews.length; i++) {
            // Boxes past the end of the text are blanked. For "123", boxes 0 to 2 show 1, 2 and 3
            // and boxes 3 to 5 are empty. Characters beyond the sixth are never shown.
            if (i > chars.length - 1) {
                codeViews[i].setText("");
            } else {
                codeViews[i].setText("" + chars[i]);
            }
        }
    }

    private void initCodeViews() {

        // The array size comes from CODE_LENGTH but the six ids are listed by hand, so both must
        // change together.
        codeViews = new TextView[CODE_LENGTH];

        codeViews[0] = findViewById(R.id.tv_number_1);
        codeViews[1] = findViewById(R.id.tv_number_2);
        codeViews[2] = findViewById(R.id.tv_number_3);
        codeViews[3] = findViewById(R.id.tv_number_4);
        codeViews[4] = findViewById(R.id.tv_number_5);
        codeViews[5] = findViewById(R.id.tv_number_6);

        // Brings the boxes in line with whatever text the input already holds.
        showCodeDigits(codeInput.getText().toString());
    }

    @Override
    protected void onDestroy() {

        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // The tracker is told about every click, whatever the view, before the click is handled.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        PluginAgent.getInstance().onClick(joinPoint);

        // The hint view also serves as the resend action. The old code is cleared first, which
        // blanks the boxes through the text watcher, and then a new code is requested.
        if (view.getId() == R.id.tv_hint_action) {
            clearCode();
            requestSmsCode();
        }
    }

    private void clearCode() {
        codeInput.setText("");
    }

    public void attachPresenter(LoginContract.VerifyCodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with no null check, so a presenter must already be attached.
        presenter.refreshState();
    }

    private void toggleKeyboard(boolean isShow) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im == null || codeInput == null) {
            return;
        }

        // Focus is requested first so the soft input targets codeInput. Hiding uses the input's
        // window token instead.
        if (isShow) {
            codeInput.requestFocus();
            im.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            im.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onVerifySuccess() {
        saveLoginAndFinish();
    }

    @Override
    public void onVerifyError(int errorCode, String errorMsg) {
        // Each pair of codes shares a branch, and the ternary picks the message. For example,
        // -2301 shows text_error_code and -2321 shows text_error_code_empty; only that pair also
        // clears the typed code.
        switch (errorCode) {
            case -2320:
            case -1001: {
                ToastUtils.messageToast(this, errorCode == -1001 ?
                                R.string.text_error_mobile_format :
                                R.string.text_error_mobile_empty,
                        0);
                break;
            }
            case -2322:
            case -2323: {
                ToastUtils.messageToast(this, errorCode == -2323 ?
                                R.string.text_error_leave :
                                R.string.text_error_not_exists,
                        0);
                break;
            }
            case -2321:
            case -2301: {
                ToastUtils.messageToast(this, errorCode == -2301 ?
                                R.string.text_error_code :
                                R.string.text_error_code_empty,
                        0);
                clearCode();
                break;
            }
            // This branch hides the dialog itself in showCaptcha before the trailing
            // hideLoadingDialog.
            case -2302: {
                showCaptcha();
                break;
            }
            // 604 gets a warning-style toast instead of the message toast.
            case 604: {
                ToastUtils.warningToast(this, R.string.text_error_network, 0);
                break;
            }
            // Any code not listed shows errorMsg as given.
            default: {
                ToastUtils.messageToast(this, errorMsg, 0);
                break;
            }
        }

        // Runs after every branch, so the loading dialog is closed whenever an error arrives.
        hideLoadingDialog();
    }

    @Override
    public void showCaptcha() {
        // The loading dialog closes before the captcha opens. This activity is the dialog's
        // CaptchaListener, and its onValidateSuccess starts the resend countdown.
        hideLoadingDialog();
        CaptchaDialog captchaDialog = new CaptchaDialog(this, mobile, this);
        CaptchaPresenter captchaPresenter = new CaptchaPresenter(captchaDialog, new CaptchaModel());
    }

    @Override
    public void onValidateSuccess() {
        startResendCountdown();
    }

    @Override
    public void saveLoginAndFinish() {
        // Stores 2 as the last login type, saves the number, sets the current account's pwdStatus
        // to 1 and applies the account again. getCurrentAccount must not return null here.
        MainApplication context = MainApplication.getInstance();
        context.getSharedPreferences("MAIN", Context.MODE_PRIVATE)
                .edit()
                .putInt("LAST_LOGIN_TYPE", 2)
                .apply();

        MobileNumberStore.getInstance().saveMobileNumber(mobile);
        AccountDelegate accountDelegate = (AccountDelegate) context.getService("account");
        Account account = accountDelegate.getCurrentAccount();
        account.getUserInfo().pwdStatus = 1;
        accountDelegate.applyAccount(account);

        // The keyboard is hidden before finish, while codeInput still has a window token.
        toggleKeyboard(false);

        finish();
    }

    //开始倒计时
    @Override
    public void startResendCountdown() {
        // Resend stays disabled for the whole countdown.
        hintActionView.setEnabled(false);

        // Any running timer is cancelled first, so two timers never write the hint text at the
        // same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Counts down 60 seconds in one-second ticks, and the label shows whole seconds left; with
        // 42700 ms left it shows 42.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                hintActionView.setText(String.format(getString(R.string.text_verify_format_delay), millisUntilFinished / 1000));
                hintActionView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                hintActionView.setText(R.string.text_send_again);
                hintActionView.setTextColor(getResources().getColor(R.color.main_c1));
                hintActionView.setEnabled(true);
                // Cleared so that onDestroy and the next countdown find no running timer.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
        // Also closes the loading dialog opened by requestSmsCode.
        hideLoadingDialog();
    }

    private void requestSmsCode() {

        String mobile = this.mobile;

        // An invalid number shows its own toast and skips both the dialog and the request.
        if (!isValidMobile(mobile)) {
            return;
        }

        // startResendCountdown, showCaptcha and onVerifyError each hide this dialog again.
        showLoadingDialog();
        presenter.sendCode(mobile);
    }

    private void submitVerifyCode() {

        String mobile = this.mobile;
        // Trimmed before validation. Unlike resending, verifying shows no loading dialog.
        String codeText = codeInput.getText().toString().trim();

        if (!isValidMobile(mobile) || !isValidCode(codeText)) {
            return;
        }

        presenter.verifyCode(mobile, codeText);
    }

    private boolean isValidMobile(String mobile) {
        // Accepts exactly 11 digits. A 10-digit string, or one with a plus sign, is rejected with
        // the format toast.
        if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
            ToastUtils.messageToast(MainApplication.getInstance(), R.string.text_error_mobile_format,
                    0);
            return false;
        }

        return true;
    }

    private boolean isValidCode(String codeText) {
        // Only an empty code is rejected; when the text watcher submits, the length is already 6.
        if (codeText.length() == 0) {
            ToastUtils.messageToast(MainApplication.getInstance(), R.string.text_error_code_empty,
                    0);
            return false;
        }

        return true;
    }

    @Override
    public void openPasswordPage(@Nullable String mobile, @Nullable String token) {
        // Opens the password page through an implicit view intent on a custom URI scheme. Each
        // extra is added only when its value is non-null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password"));
        if (mobile != null)
            intent.putExtra("TELE_NUMBER", mobile);
        if (token != null)
            intent.putExtra("token", token);
        startActivity(intent);
    }
}
