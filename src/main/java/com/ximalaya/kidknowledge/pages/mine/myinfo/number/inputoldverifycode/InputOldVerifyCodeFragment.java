package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldverifycode;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.user.SmsCodeBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.IChangeTeleNumber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证原手机号：输入发到原手机号的六位验证码，校验通过后带着校验凭证进入输入新手机号。
 */
public class InputOldVerifyCodeFragment extends Fragment implements View.OnClickListener {

    private static final int MAX_CODE_COUNT = 6;

    /**
     * The SMS type of the change-number code, as InputOldTeleNumberFragment sends it.
     */
    private static final int SMS_TYPE_MODIFY = 5;

    private IChangeTeleNumber mIChangeTeleNumber;
    private String mOldNumber;

    private TextView[] mTvNumbers;
    private TextView mTvHintAction;
    private EditText mEtCode;
    private CountDownTimer mTimer;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void setIChangeTeleNumber(IChangeTeleNumber iChangeTeleNumber) {
        mIChangeTeleNumber = iChangeTeleNumber;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_vertify_code, container, false);
        boolean codeSent = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mOldNumber = bundle.getString("new_old_tele_number");
            codeSent = bundle.getBoolean("smscode", false);
            setArguments(null);
        }
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(mOldNumber);
        mTvHintAction = view.findViewById(R.id.tv_hint_action);
        mTvHintAction.setOnClickListener(this);
        mEtCode = view.findViewById(R.id.et_code);
        mTvNumbers = new TextView[]{view.findViewById(R.id.tv_number_1), view.findViewById(R.id.tv_number_2),
                view.findViewById(R.id.tv_number_3), view.findViewById(R.id.tv_number_4),
                view.findViewById(R.id.tv_number_5), view.findViewById(R.id.tv_number_6)};
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < mTvNumbers.length; i++) {
                    mTvNumbers[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                if (code.length() == MAX_CODE_COUNT) {
                    verifyCode(code);
                }
            }
        });
        // The previous step has just sent the code; resending waits for the countdown.
        if (codeSent) {
            startCountdown();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hint_action) {
            mEtCode.setText("");
            sendCode();
        }
    }

    private void sendCode() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager == null || mOldNumber == null) {
            return;
        }
        mDisposables.add(manager.getServerApi().sendSmsCode(mOldNumber, SMS_TYPE_MODIFY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseBean bean) -> {
                    if (bean.ret == 0) {
                        startCountdown();
                    } else {
                        toast(bean.msg);
                    }
                }, throwable -> toast(getString(R.string.text_error_network))));
    }

    /**
     * The server checks the code against the old number and answers with the token that lets the
     * number be changed.
     */
    private void verifyCode(final String code) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager == null || mOldNumber == null) {
            return;
        }
        mDisposables.add(manager.getServerApi().validateSmsCode(mOldNumber, SMS_TYPE_MODIFY, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SmsCodeBean bean) -> {
                    if (bean.ret == 0 && bean.data != null && bean.data.token != null) {
                        if (mIChangeTeleNumber != null) {
                            mIChangeTeleNumber.inputNewTeleNumebr(bean.data.token, code, mOldNumber);
                        }
                    } else {
                        mEtCode.setText("");
                        toast(bean.msg);
                    }
                }, throwable -> toast(getString(R.string.text_error_network))));
    }

    private void startCountdown() {
        mTvHintAction.setEnabled(false);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvHintAction.setText(String.format(getString(R.string.text_verify_format_delay), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvHintAction.setText(R.string.text_send_again);
                mTvHintAction.setEnabled(true);
                mTimer = null;
            }
        };
        mTimer.start();
    }

    private void toast(String message) {
        if (getContext() != null && message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
