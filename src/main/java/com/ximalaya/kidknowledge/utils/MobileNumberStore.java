/*
 * Stores the login phone number in the "MAIN" shared preferences, encrypted with AesUtil. The
 * store is a holder-class singleton created on the first getInstance call. Reading decrypts values
 * that look encrypted and passes plain digit strings through, so numbers saved unencrypted still
 * read back.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileNumberStore {

    private static final String TAG = "aj";


    private SharedPreferences preferences;

    private MobileNumberStore() {
        preferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
    }

    static class InstanceHolder {
        public static final MobileNumberStore INSTANCE = new MobileNumberStore();
    }

    public static MobileNumberStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void saveMobileNumber(String number) {
        Log.d(TAG, "saveMobileNumber: ");
        LogUtils.debug(TAG + "—save", AesUtil.encrypt(number));
        // A null or empty number is stored as an empty string rather than encrypted; apply writes
        // to disk asynchronously.
        preferences.edit().putString("LOGIN_NUMBER", TextUtils.isEmpty(number)? "" : AesUtil.encrypt(number)).apply();
    }

    public String getMobileNumber() {
        String number = preferences.getString("LOGIN_NUMBER", "");
        String result = number;
        int length = number != null ? number.length() : 0;
        // Stored values longer than a plain number and not all digits are encrypted
        if (length > 11 && !isDigits(number)) {
            number = AesUtil.decrypt(number);
            result = number;
        }
        LogUtils.debug(TAG + "—get", result);
        return result;
    }

    private boolean isDigits(String str) {
        // The pattern allows any count of digits, including none, and must match the whole string.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        if (!m.matches()) {
            return false;
        }
        return true;
    }
}
