/*
 * Declares native string encrypt and decrypt routines, backed by a native library loaded at class
 * initialisation.
 */
package com.ximalaya.ting.android.kidknowledge.account.common;

public class NativeTool {

    static{
        System.loadLibrary("encrypt");
    }

    public native static String encrypt(Object context, String input, String type);
    public native static String decrypt(Object context,String input, String type);
}
