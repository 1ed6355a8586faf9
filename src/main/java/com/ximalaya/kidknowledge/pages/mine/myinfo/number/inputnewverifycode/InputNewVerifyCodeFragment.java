/*
 * Lets the user type a six-character SMS code for a new phone number, and then either changes the
 * account's number or binds one. A text watcher on the EditText copies each character into six
 * boxes. When the sixth character arrives, it submits through the presenter. Whether the submit
 * binds or modifies depends on whether an old number came in the arguments. Requesting a code
 * shows a progress dialog, and the presenter's callbacks dismiss it. They then start a 60-second
 * resend countdown, open a captcha dialog, or toast the server message. The countdown timer and
 * mEnableSend together decide when the resend action can be clicked.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewverifycode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaDialog;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaModel;
import com.ximalaya.kidknowledge.pages.login.captcha.CaptchaPresenter;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.IChangeTeleNumber;
import com.ximalaya.kidknowledge.widgets.DialogHelper;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

public class InputNewVerifyCodeFragment extends BaseLoaderFragment2 implements View.OnClickListener, CaptchaDialog.CaptchaListener, IInputNewVerifyCodeTask.IView {

    private static final int MAX_CODE_COUNT = 6;

    /**
     * One box per code position, filled by updateCodeContent; the array length of MAX_CODE_COUNT
     * fixes how many characters are shown.
     */
    private TextView mTvNumbers[];
    private TextView mTvHintAction;
    private EditText mEtCode;
    /**
     * True once the resend action is enabled and false while the countdown runs; as a fragment
     * field it outlives a recreated view, where onCreateView uses it to re-enable the action.
     */
    private boolean mEnableSend = false;

    private KidDialog mProgressDialog;

    private CountDownTimer mTimer;
    protected IChangeTeleNumber mIChangeTeleNumber;
    private String mOldNumber;
    private String mNewNumber;
    private String mOldCode;
    private IInputNewVerifyCodeTask.IPresenter mIPresenter;

    private String mCode;//记录输入的验证码
    private String mToken;
    /**
     * Set from the boolean argument "mobile"; it only changes which failure toast onModifyError
     * shows.
     */
    private boolean mIsWechat = false;

    @Override
    public void setPresenter(IInputNewVerifyCodeTask.IPresenter presenter) {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_vertify_code, container, false);
        // A new presenter is made on each view creation and keeps this fragment as its view.
        mIPresenter = new InputNewVerifyCodePresenter(this,getActivity());

        boolean isSendCodeAutomatically = false;
        Bundle bundle = getArguments();
        if(bundle != null) {
            mOldNumber = bundle.getString("new_old_tele_number");
            mNewNumber = bundle.getString("new_new_tele_number");
            mOldCode = bundle.getString("KEY_OLD_CODE");
            mToken = bundle.getString("token");
            isSendCodeAutomatically = bundle.getBoolean("smscode", false);
            mIsWechat = bundle.getBoolean("mobile", false);
            // Arguments are cleared after being read, so a later onCreateView on the same instance
            // keeps the fields from the first pass and, finding no bundle, never starts the
            // countdown automatically again.
            setArguments(null);
        }

        TextView tvPhone = view.findViewById(R.id.tv_mobile_number);
        tvPhone.setText(mNewNumber);
        mTvHintAction = view.findViewById(R.id.tv_hint_action);
        mEtCode = view.findViewById(R.id.et_code);
        // Runs before the watcher is attached, so emptying the field here does not reach
        // updateCodeContent while mTvNumbers is still null.
        clearInput();

        initTextNumbers(view);

        mTvHintAction.setOnClickListener(this);
        // Attached only after initTextNumbers, because the watcher writes into the boxes on every
        // change.
        mEtCode.addTextChangedListener(mTextWatcher);

        // 自动的打开键盘
        showSoftInput();

        // With the smscode flag, the presenter's start only begins the countdown and no code
        // request is made; otherwise the action is re-enabled only if an earlier countdown had
        // finished.
        if (isSendCodeAutomatically) {
            mIPresenter.start();
        } else {
            if(mEnableSend) {
                enableAction();
            }
        }
        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Empties the code whenever view state is restored, which also resets the six boxes
        // through the watcher.
        clearInput();
        super.onViewStateRestored(savedInstanceState);
    }

    private void showSoftInput() {
        if(mEtCode == null) return;
        // Delayed by 500 ms; showSoftInput(boolean) does nothing if the fragment has no activity
        // or field by then.
        mEtCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(true);
            }
        }, 500);
    }

    private void initTextNumbers(View view) {
        mTvNumbers = new TextView[MAX_CODE_COUNT];
        mTvNumbers[0] = view.findViewById(R.id.tv_number_1);
        mTvNumbers[1] = view.findViewById(R.id.tv_number_2);
        mTvNumbers[2] = view.findViewById(R.id.tv_number_3);
        mTvNumbers[3] = view.findViewById(R.id.tv_number_4);
        mTvNumbers[4] = view.findViewById(R.id.tv_number_5);
        mTvNumbers[5] = view.findViewById(R.id.tv_number_6);

        // Syncs the boxes with whatever the field already holds, which is empty right after
        // clearInput.
        String text = mEtCode.getText().toString();
        updateCodeContent(text);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            updateCodeContent(s.toString());
            // Submits exactly when the sixth character arrives; shorter input only updates the
            // boxes, and clearing back to empty resets them without a request.
            if (str.length() == MAX_CODE_COUNT) {
                mCode = str;
                doInputComplete(str);
            }
        }
    };

    /**
     * Fills box i with the i-th character and blanks the rest: for "123", boxes 0 to 2 show 1, 2
     * and 3 and boxes 3 to 5 are emptied. Characters past the sixth are never shown, since the
     * loop runs over the boxes.
     */
    private void updateCodeContent(String content) {
        char codes[] = content.toCharArray();
        for (int i = 0; i < mTvNumbers.length; ++i) {
            if (i > codes.length - 1) {
                mTvNumbers[i].setText("");
            } else {
                mTvNumbers[i].setText(codes[i] + "");
            }
        }
    }

    /**
     * Must be set before a successful change, since onModify calls modifySuccess on it when ret is
     * 0.
     */
    public void setIChangeTeleNumber(IChangeTeleNumber iChangeTeleNumber) {
        mIChangeTeleNumber = iChangeTeleNumber;
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its callbacks stop writing to the label once the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Disables resend and runs a 60 s countdown that ticks each second; a tick with 59400 ms left
     * shows 59 through integer division. Any earlier timer is cancelled first so two countdowns
     * never write to the label, and onFinish re-enables sending.
     */
    @Override
    public void showRemain() {
        mTvHintAction.setEnabled(false);
        mEnableSend = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvHintAction.setText(String.format(getString(R.string.text_verify_format_delay), millisUntilFinished / 1000));
                mTvHintAction.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                enableAction();
                // Cleared after finishing, so onDestroy and enableAction find no live timer.
                mTimer = null;
            }
        };
        mTimer.start();
    }

    /**
     * Also called directly from onCreateView, so it cancels any running timer before restoring the
     * resend label, colour and click state.
     */
    private void enableAction() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTvHintAction.setText(R.string.text_send_again);
        mTvHintAction.setTextColor(getResources().getColor(R.color.main_c1));
        mTvHintAction.setEnabled(true);
        mEnableSend = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hint_action) {
            // The boxes are emptied before a new code is requested, so the next six characters
            // typed form the new code.
            clearInput();
            toGetVerifyCode();
        }
    }

    protected void clearInput() {
        mEtCode.setText("");
    }

    private void toGetVerifyCode() {
        String newTeleNumber = mNewNumber;
        // A failed check shows a toast and returns before the progress dialog appears.
        if (!checkMobile(newTeleNumber)) {
            return;
        }
        onShowProgressDialog();
        // The dialog is dismissed by onReceiveVerifyCode or onReceiveVerifyCodeError when the
        // presenter reports back.
        mIPresenter.getVerifyCode(newTeleNumber);
    }

    private boolean checkMobile(String teleNumber) {
        // Accepts only 11 characters that are all digits: "12345678901" passes, while a 10-digit
        // number or one containing a letter shows the format toast.
        if (teleNumber.length() != 11 || !TextUtils.isDigitsOnly(teleNumber)) {
            ToastUtils.messageToast(MainApplication.getInstance(), R.string.text_error_mobile_format, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }



    @Override
    public void onReceiveVerifyCode(int ret, String msg) {
        dismissProgressDialog();
        // The first four codes only toast the server message and leave the countdown off. -2302
        // also opens the captcha dialog, and a passed captcha starts the countdown. Every other
        // ret, including 0, reopens the keyboard and starts the countdown.
        switch (ret) {
            case -2322:
            case -1:
            case -2303:
            case -2304:
                ToastUtils.failToast(getContext(), msg, Toast.LENGTH_LONG);
                break;

            case -2302:
                showCaptchaDialog();
                ToastUtils.failToast(getContext(), msg, Toast.LENGTH_LONG);
                break;
            default:
                showSoftInput();
                showRemain();
                break;
        }
    }

    @Override
    public void onReceiveVerifyCodeError() {
        dismissProgressDialog();
        ToastUtils.failToast(getActivity(),"请求验证码错误",Toast.LENGTH_LONG);
    }

    @Override
    public void onModifyError() {
        dismissProgressDialog();
        // The mIsWechat flag is checked first; otherwise a null old number means the bind flow
        // ran, so the bind message is chosen over the modify one.
        if(mIsWechat) {
            ToastUtils.failToast(getActivity(),"绑定失败，请稍后重试",Toast.LENGTH_LONG);
            return;
        }
        if(mOldNumber == null) {
            ToastUtils.failToast(getActivity(),"绑定手机号失败",Toast.LENGTH_LONG);
        } else {
            ToastUtils.failToast(getActivity(),"修改手机号失败",Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onModify(BaseBean baseBean) {
        dismissProgressDialog();
        if(baseBean == null) {
            ToastUtils.messageToast(getContext(), "修改手机号失败", Toast.LENGTH_LONG);
            if(mOldNumber == null) {
                ToastUtils.messageToast(getContext(), "绑定手机号失败", Toast.LENGTH_LONG);
            }
            clearInput();
        } else {
            // Only ret 0 completes the flow through the callback. -2800 toasts the message and
            // keeps the input, and -2801 shows the phone-bound dialog. Any other code toasts and
            // clears the input only when the message is non-empty.
            switch (baseBean.ret) {
                case 0:
                    mIChangeTeleNumber.modifySuccess();
                    break;
                case -2800:
                    ToastUtils.messageToast(getContext(), baseBean.msg, Toast.LENGTH_LONG);
                    break;
                case -2801:
                    DialogHelper.Companion.showPhoneBoundDialog(getActivity(), baseBean.msg);
                    break;
                default:
                    if(baseBean.msg.length() != 0) {
                        ToastUtils.messageToast(getContext(), baseBean.msg, Toast.LENGTH_LONG);
                        clearInput();
                    }
                    break;
            }
        }
    }

    /**
     * Each call builds and shows a new cancelable dialog and replaces the reference in
     * mProgressDialog.
     */
    private void onShowProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.toast_loading_layout, null);
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the loading icon turning at a constant speed instead of
        // easing in and out.
        operatingAnim.setInterpolator(lin);
        view.findViewById(R.id.loading).startAnimation(operatingAnim);
        mProgressDialog = new KidDialog.Builder(getContext())
                .setContentView(view)
                .setCancelable(true)
                .showWithContent();
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is showing and then drops the reference; with no showing
        // dialog it does nothing.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void doInputComplete(String vertifyCode) {
        onShowProgressDialog();
        // A null old number selects the bind flow with type "9". Otherwise the modify request is
        // sent only when the old number, new number, code and token are all non-null.
        if(mOldNumber == null) {
            mIPresenter.bindModify("9", mNewNumber, vertifyCode, mToken);
        }
        if(mOldNumber != null && mNewNumber != null && vertifyCode != null && mToken != null) {
            mIPresenter.requestModify(mOldNumber, mNewNumber, vertifyCode, mToken);
        }
    }

    private void showCaptchaDialog() {
        // This fragment is passed as the CaptchaListener, so a passed captcha comes back through
        // onValidateSuccess.
        CaptchaDialog captchaDialog = new CaptchaDialog(getContext(), mNewNumber, this);
        CaptchaModel captchaModel = new CaptchaModel();
        new CaptchaPresenter(captchaDialog, captchaModel);
    }

    @Override
    public void onValidateSuccess() {
        showRemain();
        showSoftInput();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard when the fragment detaches.
        showSoftInput(false);
    }

    private void showSoftInput(boolean doShow) {
        Activity activity = getActivity();
        if (activity != null && mEtCode != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && mEtCode != null) {
                if(doShow) {
                    // Focus is requested first because the input method shows the keyboard for the
                    // focused view.
                    mEtCode.requestFocus();
                    imm.showSoftInput(mEtCode, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(mEtCode.getWindowToken(), 0);
                }
            }
        }
    }
}
