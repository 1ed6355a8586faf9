package com.ximalaya.ting.android.encryptservice;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the native library "encrypt" under Robolectric, the app's host here: Robolectric makes
 * System.loadLibrary do nothing, and this shadow gives EncryptUtil's digest, cipher and signature natives their
 * work (EncryptNative), RSA and the library's named secrets included. The installed-package list is answered empty and no tracer is attached.
 */
@Implements(EncryptUtil.class)
public class ShadowEncryptUtil {

    @Implementation
    protected String md5Native(Context context, String content) {
        return EncryptNative.md5(content);
    }

    @Implementation
    protected String getPlaySignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getPaySignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getRecordSignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getGiftSignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getActivitySignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getReadSignatureNative(Context context, String[] keys, String[] values, int length) {
        return EncryptNative.sign(keys, values, length);
    }

    @Implementation
    protected String getJsSdkSignatureNative(Context context, Map<String, String> params) {
        return EncryptNative.sign(params);
    }

    @Implementation
    protected byte[] desEncryptNative(Context context, byte[] data, byte[] key) {
        return EncryptNative.des(Cipher.ENCRYPT_MODE, data, key);
    }

    @Implementation
    protected byte[] desEncryptHasOffsetNative(Context context, byte[] data, byte[] key, byte[] iv) {
        return EncryptNative.desCbc(data, key, iv);
    }

    @Implementation
    protected byte[] desDecryptForReadXhtmlNative(Context context, byte[] data, byte[] key) {
        return EncryptNative.des(Cipher.DECRYPT_MODE, data, key);
    }

    @Implementation
    protected byte[] aesDecryptNative(Context context, byte[] data, byte[] key) {
        return EncryptNative.aesDecrypt(data, key);
    }

    @Implementation
    protected byte[] desedeEncryptNative(Context context, byte[] data, byte[] key) {
        return EncryptNative.desede(data, key);
    }

    @Implementation
    protected String getPrivacyStrNative(Context context, String content) {
        return EncryptNative.privacyStr(content);
    }

    @Implementation
    protected String rsaEncryptByPublicKeyNative(Context context, String content, String pBufferStr) {
        return EncryptNative.rsaEncrypt(content, pBufferStr);
    }

    @Implementation
    protected String getXIDNative(Context context) {
        return EncryptNative.xid();
    }

    @Implementation
    protected int getTracerPidNative(Context context) {
        return 0;
    }

    @Implementation
    protected List<PackageInfo> getPListNative(Context context, int flag) {
        return new ArrayList<>();
    }

    @Implementation
    protected String getAbiNameNative(Context context) {
        return System.getProperty("os.arch");
    }
}
