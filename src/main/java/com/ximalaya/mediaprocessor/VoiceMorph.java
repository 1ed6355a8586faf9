/*
 * Exposes native voice morphing through one lazily created instance. create, init, setConfig,
 * process and release each pass straight to a native method and return its int code, and create
 * first rejects a null or empty file name.
 */
package com.ximalaya.mediaprocessor;

import android.text.TextUtils;

public class VoiceMorph {

    private volatile static VoiceMorph instance = null;

    public static VoiceMorph getInstance() {
        if(instance == null)
            synchronized (VoiceMorph.class){
                if(instance == null)
                    instance = new VoiceMorph();
            }
        return instance;
    }

    private VoiceMorph(){}

    /*创建*/
    public int create(String file){
        if (TextUtils.isEmpty(file)) {
            throw new RuntimeException("文件名不能为空！");
        }
        return createJni(file);
    }

    /*初始化*/
    public int init(){
        return initJni();
    }

    /*设置配置*/
    public int setConfig(float ratio){
        return setConfigJni(ratio);
    }

    /*音频输入*/
    public int process(byte[] input, short inputLength, byte[] output, int[] actualOutputLength, boolean finish){
        // actualOutputLength is an array because Java passes ints by value, so the native side can
        // report a written length only through an array element; a short inputLength caps one call
        // at 32767.
        return processJni(input, inputLength, output, actualOutputLength, finish);
    }

    /*释放*/
    public int release(){
        return releaseJni();
    }


    /*创建*/
    private native int createJni(String file);
    /*初始化*/
    private native int initJni();
    /*设置配置*/
    private native int setConfigJni(float ratio);
    /*音频输入*/
    private native int processJni(byte[] input, short inputLength, byte[] output, int[] outputLength, boolean finish);
    /*释放*/
    private native int releaseJni();


    static {
        System.loadLibrary("mediaprocessor");
    }




}
