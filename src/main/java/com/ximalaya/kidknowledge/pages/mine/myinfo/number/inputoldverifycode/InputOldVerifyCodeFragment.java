package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldverifycode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.user.SmsCodeBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputnewverifycode.InputNewVerifyCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证原手机号：输入发到原手机号的六位验证码，校验通过后带着校验凭证进入输入新手机号。
 * The new number's code page (entry, resend, countdown) shown for the old number; the full code
 * is checked against the old number instead of changing it.
 */
public class InputOldVerifyCodeFragment extends InputNewVerifyCodeFragment {

    /**
     * The SMS type of the change-number code, as InputOldTeleNumberFragment sends it.
     */
    private static final int SMS_TYPE_MODIFY = 5;

    private String mOldNumber;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mOldNumber = bundle.getString("new_old_tele_number");
            // The page shows, and resends the code to, the old number.
            bundle.putString("new_new_tele_number", mOldNumber);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * The server checks the code against the old number and answers with the token that lets the
     * number be changed.
     */
    @Override
    protected void doInputComplete(final String code) {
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
                        clearInput();
                        toast(bean.msg);
                    }
                }, throwable -> toast(getString(R.string.text_error_network))));
    }

    private void toast(String message) {
        if (getContext() != null && message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
