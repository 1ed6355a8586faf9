/*
 * Collects the new mobile number, groups its digits as 3-4-4 while the user types, and asks the
 * server to send an SMS code to it. On a success reply it hands the host, through
 * IChangeTeleNumber, the new number along with the old number, old code and token taken from its
 * arguments. When the server asks for a captcha, it builds a captcha dialog whose success callback
 * continues the same way. A progress dialog covers the request, and the soft keyboard is shown on
 * entry and hidden on detach. Without arguments, as in the bind flow, the old number, code and
 * token stay null.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewnumber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.IChangeTeleNumber;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 输入新手机号
 */
public class InputNewTeleNumberFragment extends BaseLoaderFragment2
        implements View.OnClickListener, CaptchaDialog.CaptchaListener {
    private EditText mEdtTeleNumber;
    private TextView mTvDeleteTeleNumber;
    private Button mBtnNext;
    private IChangeTeleNumber mIChangeTeleNumber;

    private String mOldNumber;
    private String mNewNumber;
    private String mOldCode;
    /**
     * Text length seen on the previous watcher call. addSpace compares it with the new length to
     * spot a digit typed at a group boundary.
     */
    private int mLength;
    private KidDialog mProgressDialog;
    private String mToken;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only for exactly 11 characters once spaces are removed, e.g. "123
            // 4567 8901".
            mBtnNext.setEnabled(s.toString().replaceAll(" ", "").length() == 11);
            showOrHideDeleteView(s);
        }
    };

    private void showOrHideDeleteView(Editable s) {
        String strPhoneNumber = s.toString();
        mTvDeleteTeleNumber.setVisibility(strPhoneNumber.length() > 0 ? View.VISIBLE : View.GONE);
        mBtnNext.setEnabled(strPhoneNumber.replace(" ", "").length() == 11);
        addSpace(strPhoneNumber);
    }

    /**
     * 在手机号之间添加空格
     *
     * @param number
     */
    private void addSpace(String number) {
        int currentLength = number.length();
        // Fires only when the text grew from 2 to 3 or from 7 to 8, that is, right after the 3rd
        // or the 7th digit: "123" becomes "123 " and "123 4567" becomes "123 4567 ". Deleting or
        // pasting never matches, so backspacing over a space does not add it back.
        if (mLength == 2 && currentLength == 3 || mLength == 7
                && currentLength == 8) {
            // setText re-enters the watcher and this method with the longer text. That nested call
            // stores the spaced length, and the assignment below then overwrites it with the
            // unspaced one. The next keystroke therefore goes from 3 to 5 and triggers nothing.
            mEdtTeleNumber.setText(number + " ");

            //光标总是会跑到首位  所以手动定位
            mEdtTeleNumber.setSelection(currentLength + 1);
        }
        mLength = currentLength;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_new_tele_number, container, false);
        Bundle bundle = getArguments();
        // Arguments are null in the bind flow, where the host adds this fragment without a Bundle.
        if (bundle != null) {
            mOldNumber = bundle.getString("new_old_tele_number");
            mOldCode = bundle.getString("KEY_OLD_CODE");
            mToken = bundle.getString("token");
        }
        initView(view);
        /**
         * 请求焦点 并自动弹出键盘
         */
        mEdtTeleNumber.requestFocus();
        // The delay gives the view time to attach before the keyboard is requested; showSoftInput
        // returns early if the fragment has already left its activity by then.
        mEdtTeleNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(true);
            }
        }, 500);
        return view;
    }

    private void initView(View view) {
        mEdtTeleNumber = (EditText) view.findViewById(R.id.etNewNumber);
        mTvDeleteTeleNumber = (TextView) view.findViewById(R.id.delete_mobile);
        mBtnNext = (Button) view.findViewById(R.id.btn_Next);
        mEdtTeleNumber.addTextChangedListener(mTextWatcher);
        mTvDeleteTeleNumber.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_mobile:
                // Clearing runs the watcher, which hides this delete view and disables Next.
                mEdtTeleNumber.setText("");
                break;
            case R.id.btn_Next:
                /**
                 * 点击下一步，逻辑判断
                 */
                onNext();
                break;
            default:
                break;
        }
    }

    /**
     * 点击下一步 逻辑处理
     */
    private void onNext() {
        String trim = mEdtTeleNumber.getText().toString().replace(" ", "");
        // Only the character count after dropping spaces is checked here.
        if (trim.length() < 11) {
            ToastUtils.messageToast(getContext(), "请输入11位手机号", Toast.LENGTH_LONG);
            return;
        }
        // With no old number, as when binding, equals receives null and this check passes.
        if (trim.equals(mOldNumber)) {
            ToastUtils.messageToast(getContext(), "您输入的手机号和旧手机号相同", Toast.LENGTH_LONG);
            return;
        }

        // Kept in a field so onValidateSuccess can continue with it after a captcha.
        mNewNumber = trim;
        onShowProgressDialog();

        // Requests the SMS code with type 5 as passed. A null result means no network manager, and
        // then no request is made.
        Single<BaseBean> verifyCode = getVerifyCode(trim, 5);
        if (verifyCode != null) {
            // The request runs on the io scheduler and both callbacks run on the main thread,
            // where they can touch the views and the dialog.
            verifyCode.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            dismissProgressDialog();
                            onReceiveVerifyCode(baseBean, trim);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissProgressDialog();
                            ToastUtils.failToast(getContext(), "请求验证码错误", Toast.LENGTH_LONG);
                        }
                    });
        }
    }

    private void onReceiveVerifyCode(BaseBean baseBean, String newNum) {
        // Only ret 0 moves on to the next step, and -2302 asks for a captcha first. -1 shows a
        // fixed error, and any other code shows the server's msg only when it is non-empty.
        switch (baseBean.ret) {
            case -1:
                ToastUtils.failToast(getContext(), "请求验证码错误", Toast.LENGTH_LONG);
                break;
            case -2302:
                showCaptchaDialog();
                break;
            case 0:
                mIChangeTeleNumber.inputNewVerificationCode(mToken, mOldNumber, newNum, mOldCode);
                break;
            default:
                if (baseBean.msg != null && baseBean.msg.length() > 0) {
                    ToastUtils.failToast(getContext(), baseBean.msg, Toast.LENGTH_LONG);
                }
                break;
        }
    }

    public void setIChangeTeleNumber(IChangeTeleNumber iChangeTeleNumber) {
        mIChangeTeleNumber = iChangeTeleNumber;
    }

    /**
     * 获取 验证码
     *
     * @param mobile 手机号码
     * @param type
     * @return
     */
    @Nullable
    public Single<BaseBean> getVerifyCode(@NonNull String mobile, int type) {
        QxtRetrofitManager qxtRetrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (qxtRetrofitManager != null) {
            return qxtRetrofitManager.getServerApi().sendSmsCode(mobile, type);
        }
        return null;
    }

    /**
     * Builds a fresh cancelable dialog with a rotating loading view for every request. Cancelling
     * it does not stop the request, and its callbacks still run.
     */
    private void onShowProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View progressView = inflater.inflate(R.layout.toast_loading_layout, null);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        animation.setInterpolator(new LinearInterpolator());
        progressView.findViewById(R.id.loading).startAnimation(animation);
        mProgressDialog = new KidDialog.Builder(getContext())
                .setContentView(progressView)
                .setCancelable(true)
                .build();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            mProgressDialog = null;
        }
    }

    private void showCaptchaDialog() {
        CaptchaPresenter captchaPresenter;
        CaptchaDialog captchaDialog;
        // The captcha is tied to the old number when there is one, otherwise to the new number.
        // This fragment is the listener, so a passed captcha reaches onValidateSuccess.
        if (mOldNumber == null) {
            captchaDialog = new CaptchaDialog(getContext(), mNewNumber, this);
            captchaPresenter = new CaptchaPresenter(captchaDialog, new CaptchaModel());
        } else {
            captchaDialog = new CaptchaDialog(getContext(), mOldNumber, this);
            captchaPresenter = new CaptchaPresenter(captchaDialog, new CaptchaModel());
        }
    }

    @Override
    public void onValidateSuccess() {
        // Continues just as a ret 0 reply would, using the number saved in onNext.
        mIChangeTeleNumber.inputNewVerificationCode(mToken, mOldNumber, mNewNumber, mOldCode);
    }

    private void showSoftInput(boolean show) {
        Activity activity = getActivity();
        if (activity == null || mEdtTeleNumber == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && mEdtTeleNumber != null) {
            if (show) {
                mEdtTeleNumber.requestFocus();
                imm.showSoftInput(mEdtTeleNumber, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(mEdtTeleNumber.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard as the fragment detaches from the host.
        showSoftInput(false);
    }
}
