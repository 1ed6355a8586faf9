/*
 * Encrypts text with RSA under a built-in public key and returns the cipher bytes as Base64
 * without line breaks. The key is decoded from Base64 and parsed as an X.509 public key on every
 * call. Any failure, such as text too long for one RSA block, is thrown to the caller.
 */
package com.ximalaya.kidknowledge.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) under the passport server's public key; the result is Base64 text.
 */
public class Rsa {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCI+qQD+5aSqoWr3d3c6GCuWxftUhb1rKaS706fia5owBRogPAr/PsTrr1DrWH67qqlcKzUy3BxlTXAsroXnujVbJTN32qiOQMUFGiTQ+sJ8wPA2NPgjgg6jnVzqAqenRLJxl/4YEj1wIXeS8m0Vy3M61p/TvoKBFWj/4+xuFf8KQIDAQAB";

    public static String encryptByPublicKey(String content) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding is random, so the same content gives a different result each call.
        return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

}
