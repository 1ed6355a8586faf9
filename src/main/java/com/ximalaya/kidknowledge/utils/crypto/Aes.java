package com.ximalaya.kidknowledge.utils.crypto;

/**
 * The content cipher the router uses for values sent with a request (location): the same AES as
 * {@link AesUtil}, so the server reads both alike.
 */
public class Aes {

    /**
     * The cipher text of content; "" for an empty or null value.
     */
    public static String encryptContent(String content) {
        return AesUtil.encrypt(content);
    }
}
