/*
 * Asks the user to retype their current phone number and checks it against the number passed in
 * the arguments before requesting an SMS code for it. Typed text is grouped as 3-4-4 digits, and
 * Next is enabled only at 11 digits. A Next tap shows a loading dialog, calls sendSmsCode off the
 * main thread and handles the reply on the main thread. On success, or after a captcha passes, the
 * number goes to IChangeTeleNumber.inputOldVerificationCode. Both layout inflations go through
 * LayoutInflaterAgent's around advice, using the two closure classes.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldnumber;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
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
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class InputOldTeleNumberFragment extends BaseLoaderFragment2 implements View.OnClickListener,
        CaptchaDialog.CaptchaListener {

    // AspectJ join point descriptors for the woven inflate calls and onClick
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    private EditText mEdtTeleNumber;
    private TextView mTvDeleteTeleNumber;
    private Button mBtnNext; //发送验证码

    /**
     * Text length seen by the previous addSpace call, used to detect a single character being
     * added at lengths 3 and 8.
     */
    private int mLength;

    /**
     * Must be set through setIChangeTeleNumber before a code request succeeds or a captcha passes,
     * since both paths call it without a null check.
     */
    private IChangeTeleNumber mIChangeTeleNumber;

    private String mOldNumber; //原手机号码

    /**
     * Non-null only while a loading dialog created by onShowProgressDialog has not yet been
     * dismissed through dismissProgressDialog.
     */
    private KidDialog mProgressDialog;

    /**
     * Holds the pending sendSmsCode subscription so onDetach can dispose it and stop callbacks
     * reaching a detached fragment.
     */
    private Disposable mVerifyCodeDisposable;

    static {
        // The static parts must exist before any instance builds a join point in onCreateView,
        // onClick or onShowProgressDialog.
        ajc$preClinit();
    }

    /**
     * Builds one descriptor for each intercepted site: the two inflate calls and the execution of
     * onClick.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("InputOldTeleNumberFragment.java", InputOldTeleNumberFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 94);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldnumber.InputOldTeleNumberFragment",
                "android.view.View", "v", "", "void"), 117);
        ajc$tjp_2 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 226);
    }

    /**
     * Body the advice runs when it proceeds: a plain inflate. The fragment and join point
     * arguments are not read.
     */
    static final View inflate_aroundBody0(InputOldTeleNumberFragment fragment, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Any Throwable from the advice is passed to rethrow$ and leaves unchanged, without being
        // wrapped.
        try {
            // inflation is routed through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_input_old_tele_number), container,
                            Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            Object[] closureArgs = {this, inflater, Conversions.intObject(R.layout.fragment_input_old_tele_number),
                    container, Conversions.booleanObject(false), joinPoint};
            // The advice receives the closure and returns the inflated root, which is cast to
            // View; everything below depends on it being non-null.
            View view = (View) agent.aroundInflate(
                    new InputOldTeleNumberFragment$AjcClosure1(closureArgs).linkClosureAndJoinPoint(4112));

            // Without arguments, mOldNumber stays null and every Next tap fails the equality check
            // in onNext.
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                mOldNumber = mBundle.getString("new_old_tele_number");
            }

            mEdtTeleNumber = view.findViewById(R.id.etNewNumber);
            mTvDeleteTeleNumber = view.findViewById(R.id.delete_mobile);
            mBtnNext = view.findViewById(R.id.btn_Next);

            mEdtTeleNumber.addTextChangedListener(mTextWatcher);
            mTvDeleteTeleNumber.setOnClickListener(this);
            mBtnNext.setOnClickListener(this);

            mEdtTeleNumber.requestFocus();
            // The keyboard request is delayed 500 ms. showSoftInput checks for a missing activity
            // because the fragment may be detached by then.
            mEdtTeleNumber.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(true);
                }
            },500);

            return view;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is handed to PluginAgent before the switch, including clicks on ids the
        // switch ignores.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        switch (v.getId()) {
            case R.id.delete_mobile:
                // Clearing the text fires the watcher, which hides the delete view and disables
                // Next.
                mEdtTeleNumber.setText("");
                break;
            case R.id.btn_Next:
                onNext();
                break;
        }
    }

    private void onNext() {
        // Spaces added by addSpace are stripped, so "138 1234 5678" becomes "13812345678".
        final String result = mEdtTeleNumber.getText().toString().replace(" ", "");
        if (result.length() < 11) {
            ToastUtils.messageToast(getContext(), "请输入11位手机号", 1);
            return;
        }
        // A null mOldNumber never equals the input, so the mismatch toast is shown.
        if (!result.equals(mOldNumber)) {
            ToastUtils.messageToast(getContext(), "与原有手机号不一致，请重新输入", 1);
            return;
        }
        // The dialog is shown before the request is made, and both subscriber callbacks dismiss
        // it.
        onShowProgressDialog();
        // Business type 5 is passed to sendSmsCode as given.
        Single<BaseBean> observable = getVerifyCode(result, 5);
        if (observable != null) {
            // The request runs on the io scheduler and the callbacks run on the Android main
            // thread, where they can touch views and show toasts.
            mVerifyCodeDisposable = observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean entity) throws Exception {
                            // The dialog is dismissed before the reply is examined, so it is
                            // closed even when onReceive returns early.
                            dismissProgressDialog();
                            onReceive(entity, result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            dismissProgressDialog();
                            ToastUtils.failToast(getContext(), "请求验证码错误", 1);
                        }
                    });
        }
    }

    /**
     * Routes the server reply by its ret code. A null bean is ignored silently.
     */
    private void onReceive(BaseBean bean, String phoneNumber) {
        if (bean == null) {
            return;
        }
        switch (bean.ret) {
            case 0:
                // phoneNumber equals mOldNumber here because onNext only sends a request after
                // they match.
                mIChangeTeleNumber.inputOldVerificationCode(phoneNumber);
                break;
            case -1:
                ToastUtils.failToast(getContext(), "请求验证码错误", 1);
                break;
            case -2302:
                // This code opens a captcha dialog instead of continuing, and onValidateSuccess
                // resumes the flow.
                showCaptchaDialog();
                break;
            default:
                // Unlisted codes show the server message only when it is non-empty. Otherwise the
                // user sees nothing.
                if (bean.msg != null && bean.msg.length() > 0) {
                    ToastUtils.messageToast(getContext(), bean.msg, 1);
                }
                break;
        }
    }

    public void setIChangeTeleNumber(IChangeTeleNumber mIChangeTeleNumber) {
        this.mIChangeTeleNumber = mIChangeTeleNumber;
    }

    /**
     * Returns null when no QxtRetrofitManager instance exists; onNext then subscribes to nothing.
     */
    private Single<BaseBean> getVerifyCode(String phoneNumber, int businessType) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        return retrofitManager != null ? retrofitManager.getServerApi()
                .sendSmsCode(phoneNumber, businessType) : null;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete view and button state are updated first. addSpace may then call setText,
            // which runs this callback again for the new text.
            showOrHideDeleteView(s);
            addSpace(s);
        }
    };

    /**
     * Appends a space when the length grows from 2 to 3 or from 7 to 8. For example, "138" becomes
     * "138 ", and "138 1234" becomes "138 1234 ". Deleting never matches, because shrinking from 4
     * to 3 leaves mLength at 4, not 2.
     */
    private void addSpace(Editable s) {
        String content = s.toString();
        mBtnNext.setEnabled(content.replaceAll(" ", "").length() == 11);

        int curLength = content.length();
        if ((mLength == 2 && curLength == 3) || (mLength == 7 && curLength == 8)) {
            mEdtTeleNumber.setText(content + " ");
            // Places the caret after the appended space. Its index is curLength, so curLength + 1
            // is the new end.
            mEdtTeleNumber.setSelection(curLength + 1);
        }
        mLength = curLength;
    }

    /**
     * The delete control is shown for any text, spaces included. Next is enabled only at exactly
     * 11 non-space characters.
     */
    private void showOrHideDeleteView(Editable s) {
        String content = s.toString();
        mTvDeleteTeleNumber.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        mBtnNext.setEnabled(content.replace(" ", "").length() == 11);
    }

    static final View inflate_aroundBody2(InputOldTeleNumberFragment fragment, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Inflates the loading layout with a null root and spins its loading view, then shows it in a
     * cancelable KidDialog kept in mProgressDialog.
     */
    private void onShowProgressDialog() {
        try {
            // 显示进度框
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, layoutInflater,
                    new Object[]{Conversions.intObject(R.layout.toast_loading_layout), null,
                            Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            Object[] closureArgs = {this, layoutInflater, Conversions.intObject(R.layout.toast_loading_layout), null,
                    Conversions.booleanObject(false), joinPoint};
            View content = (View) agent.aroundInflate(
                    new InputOldTeleNumberFragment$AjcClosure3(closureArgs).linkClosureAndJoinPoint(4112));
            // The linear interpolator keeps the rotation at a constant rate instead of easing at
            // each cycle.
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            content.findViewById(R.id.loading).startAnimation(operatingAnim);
            mProgressDialog = new KidDialog.Builder(getContext())
                    .setContentView(content)
                    .setCancelable(true)
                    .showWithContent();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Safe to call twice: after the first dismissal the field is null. A dialog the user already
     * cancelled is not showing, so the field is left as is.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * The dialog is built with the number from the arguments and this fragment as its listener.
     * Neither the dialog nor the presenter is kept in a field.
     */
    private void showCaptchaDialog() {
        CaptchaDialog mCaptchaDialog = new CaptchaDialog(getContext(), mOldNumber, this);
        new CaptchaPresenter(mCaptchaDialog, new CaptchaModel());
    }

    @Override
    public void onValidateSuccess() {
        // Continues with mOldNumber directly, which onNext has already matched against the typed
        // input.
        mIChangeTeleNumber.inputOldVerificationCode(mOldNumber);
    }

    /**
     * True requests focus and shows the keyboard for the number field. False hides the keyboard
     * using the field's window token. Nothing happens without an activity, field or input manager.
     */
    private void showSoftInput(boolean isShow) {
        Activity activity = getActivity();
        if (activity != null && mEdtTeleNumber != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager == null) {
                return;
            }
            if (mEdtTeleNumber != null) {
                if (isShow) {
                    mEdtTeleNumber.requestFocus();
                    mInputMethodManager.showSoftInput(mEdtTeleNumber, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(mEdtTeleNumber.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Disposing first stops a late reply from dismissing dialogs or calling mIChangeTeleNumber
     * after detach. The keyboard is then hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mVerifyCodeDisposable != null) {
            mVerifyCodeDisposable.dispose();
            mVerifyCodeDisposable = null;
        }
        showSoftInput(false);
    }

    // rethrows a checked Throwable from the around advice without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so the original Throwable is thrown as is. The
        // declared return type lets callers write "throw rethrow$(...)".
        throw (T) thrown;
    }
}
