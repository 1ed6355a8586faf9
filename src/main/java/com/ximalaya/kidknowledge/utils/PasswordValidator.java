/*
 * Accepts a password only when the whole string is 6 to 16 letters, digits or underscores.
 */
package com.ximalaya.kidknowledge.utils;

import androidx.annotation.NonNull;

public class PasswordValidator {


    public boolean isValid(@NonNull String password) {
        // 要求 数字、字符或下划线
        // 长度 6-16
        return password.matches("^\\w{6,16}$");
    }
}
