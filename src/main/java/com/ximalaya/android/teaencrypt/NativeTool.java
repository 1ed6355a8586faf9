/*
 * Static native encrypt and decrypt of content with a key; class initialization loads the
 * teaencrypt library.
 */
package com.ximalaya.android.teaencrypt;

public class NativeTool {

    static {
        System.loadLibrary("teaencrypt");
    }

    public native static String encrypt(Object object, String content, String key);

    public native static String decrypt(Object object, String content, String key);

}
