package com.ximalaya.ting.android.encryptservice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library "encrypt" (EncryptUtil's natives), which can't be had off the device. The shadow
 * in stubs/shadows answers EncryptUtil's native methods through the methods here, each doing the named work with a
 * real cipher or digest: MD5, DES/DES-CBC/3DES/AES with the caller's key, and request signatures as the lower-case
 * MD5 of the sorted "key=value&..." pairs followed by a local secret that only this stand-in and the local backend
 * share; the secrets the library holds by name (the growth service's RSA public key and signature key, which the local
 * backend's data file pairs), and RSA encryption under the public key the caller passes.
 */
public final class EncryptNative {
    public static final String LOCAL_SIGN_SECRET = "local-backend-sign";
    private static final String XID = UUID.randomUUID().toString();
    private static final Map<String, String> PRIVACY = Map.of(
            "growth_rsa_key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDM0+haEFYU2uEQEyS1Xs/rByHOjULjHM4wfWpNHijCcwtQF+bTQXTuOwLvtq4GjoDFNBDCjD6EWDWdUNZ4ocJ1Zskvndcuq3YLJf5jUB6efNjgCWyj0ljlTqYQ3FN0jd6gXREFwbPgd1f6AvPVmlXPClyKUBVbZuCVlaxzUFlVfwIDAQAB",
            "growth_signature_key", "local-growth-sign");

    private EncryptNative() {
    }

    public static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signature of the first length key/value pairs, in key order. */
    public static String sign(String[] keys, String[] values, int length) {
        Map<String, String> sorted = new TreeMap<>();
        for (int i = 0; i < length; i++) {
            sorted.put(keys[i], values[i]);
        }
        return sign(sorted);
    }

    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append(LOCAL_SIGN_SECRET).toString());
    }

    public static byte[] des(int mode, byte[] data, byte[] key) {
        return cipher("DES/ECB/PKCS5Padding", "DES", mode, data, fit(key, 8), null);
    }

    public static byte[] desCbc(byte[] data, byte[] key, byte[] iv) {
        return cipher("DES/CBC/PKCS5Padding", "DES", Cipher.ENCRYPT_MODE, data, fit(key, 8), fit(iv, 8));
    }

    public static byte[] desede(byte[] data, byte[] key) {
        return cipher("DESede/ECB/PKCS5Padding", "DESede", Cipher.ENCRYPT_MODE, data, fit(key, 24), null);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key) {
        return cipher("AES/ECB/PKCS5Padding", "AES", Cipher.DECRYPT_MODE, data, fit(key, 16), null);
    }

    /** The secret held under the name, or null. */
    public static String privacyStr(String name) {
        return PRIVACY.get(name);
    }

    /** RSA/ECB/PKCS1 under the Base64 X.509 public key, block by block (key bytes - 11 each), the blocks' cipher text in Base64. */
    public static String rsaEncrypt(String content, String publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public static String xid() {
        return XID;
    }

    private static byte[] cipher(String transformation, String algorithm, int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            if (iv != null) {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** The key cut or zero-padded to the cipher's key length. */
    private static byte[] fit(byte[] key, int length) {
        byte[] fitted = new byte[length];
        if (key != null) {
            System.arraycopy(key, 0, fitted, 0, Math.min(length, key.length));
        }
        return fitted;
    }
}
