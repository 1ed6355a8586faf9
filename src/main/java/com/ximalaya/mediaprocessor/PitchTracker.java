/*
 * Gives one shared, lazily created gateway to native pitch tracking. The Java side holds no state.
 * create checks the file name; then it, like init, process, release and notifyTableReady, hands
 * its arguments straight to a native method and returns that method's int code.
 */
package com.ximalaya.mediaprocessor;

import android.text.TextUtils;

//本类提供音频文件的主调谐分析和调谐计算
public class PitchTracker {

    static {
        System.loadLibrary("mediaprocessor");
    }

    private volatile static PitchTracker instance = null;

    public static PitchTracker getInstance() {
        if(instance == null)
            synchronized (PitchTracker.class){
                if(instance == null)
                    instance = new PitchTracker();
            }
        return instance;
    }

    private PitchTracker(){

    }

    /*创建*/
    public int create(String file){
        // TextUtils.isEmpty is true for both null and "", so either one stops here with a
        // RuntimeException before the native side sees the name.
        if (TextUtils.isEmpty(file)) {
            throw new RuntimeException("PitchTracker文件名不能为空！");
        }
        return createJni(file);
    }

    /*初始化*/
    public int init(float sampleRate, float minPitch, float maxPitch, float threshold, short monoorstereo, float step){
        return initJni(sampleRate, minPitch, maxPitch, threshold, monoorstereo, step);
    }

    /*音频输入*/
    public int process(short[] input, short inputLength, float[] output){
        // inputLength is a short, so one call can give at most 32767 as its input length.
        return processJni(input, inputLength, output);
    }

    /*释放*/
    public int release(){
        return releaseJni();
    }



    /*表 & 状态就绪*/
    public void notifyTableReady(){
        tableReadyCallbackJni();
    }

    /*创建*/
    private native int createJni(String file);
    /*初始化*/
    private native int initJni(float sampleRate, float minPitch, float maxPitch, float threshold, short monoorstereo, float step);
    /*音频输入*/
    private native int processJni(short[] input, short inputLength, float[] output);
    /*释放*/
    private native int releaseJni();


    /*表 & 状态就绪*/
    private native void tableReadyCallbackJni();

}
