package com.ximalaya.ting.android.xmutil;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * md5加密
 */
public class Md5Util {

    private static final String PAD_CHAR = "0";

    public static String md5(byte[] data) {
        String md5 = "";

        if (data != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data);
                // toString(16) drops leading zeros. A digest starting with byte 0x0f gives 31 hex
                // digits, so one "0" is prepended to reach 32.
                md5 = new BigInteger(1, messageDigest.digest()).toString(16);

                StringBuilder padBuilder = new StringBuilder();
                for (int i = 32 - md5.length(); i > 0; i--) {
                    padBuilder.append(PAD_CHAR);
                }
                md5 = padBuilder.append(md5).toString();
            } catch (Exception e) {
                LogUtil.log("md5加密出错" + e.getMessage());
            }
        }

        // Returns "" for null input or when hashing fails.
        return md5;
    }

    public static String md5(String data) {
        if (data != null) {
            // Uses the platform default charset. Null input returns null, not "".
            return md5(data.getBytes());
        }
        return data;
    }

    /**
     * 返回http或者https之后截取到？之前的字符串串生成 md5
     */
    public static String md5OfUrlPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int indexOfQuestionMark = url.indexOf("?");
        // Hashes from the first "/" at or after index 7 up to the first "?", or to the end if
        // there is none. With no such "/" before that point, the empty path is hashed.
        int end = indexOfQuestionMark == -1 ? url.length() : indexOfQuestionMark;
        int start = url.indexOf("/", 7);
        if (start == -1 || start > end) {
            start = end;
        }
        return md5(url.substring(start, end));
    }
}
