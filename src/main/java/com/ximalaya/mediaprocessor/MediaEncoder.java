/*
 * Singleton wrapper around a native encoder that writes PCM to an output file. create opens the
 * file with a sample rate and channel count, init configures the encoder, and encodeAndSave
 * encodes each PCM chunk with a timestamp and mix and effect flags. Other calls seek within the
 * file, save it, swap the output file, run covertAcc2M4a between two paths and report frame
 * counts. Nothing native is set up until create is called. Each wrapper logs a negative native
 * result and forwards it to the error callback when one is set.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;

public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    private static volatile MediaEncoder instance;
    private ErrorCallback errorCallback;

    public native String test();
    /**
     * Every native method except changeOutputFileJni and covertAcc2M4aJni is public, so calling
     * one directly skips the logging and callback of its wrapper below.
     */
    public native int createJni(String output_file, int sampleRate, int chnNum);
    public native int initJni(int sampleRate, int chnNum);
    public native int encodeAndSaveJni(byte[] pcmData, int pcmSize, int timeStamp, int needMix, int needEffect, int[] out_index);
    public native int fileSeekJni(double second);
    public native int bufferStateResetJni();
    public native int getFileJni(String output_file);
    public native int saveFileJni();
    public native double getSeekCompensateTimeJni();
    public native int fileSeekToEndJni();
    public native int getTotalEncodedFrameNumJni();
    public native int getTotalSequenceFrameNumJni();
    private native int changeOutputFileJni(String output_file);
    private native int covertAcc2M4aJni(String aacFilePath, String m4aFilePath);
    /**
     * MediaDecoder.changeFileAndSyncIndex calls this with the index from the decoder's file
     * change. It has no Java wrapper, so no error is reported.
     */
    public native void setIndex(int index);
    public native int releaseJni();

    public static MediaEncoder getInstance(){
        // Double-checked locking: the unlocked null test skips the monitor once the instance is
        // built, and the second test inside the lock stops two racing threads from each building
        // one.
        if(instance == null){
            synchronized (MediaEncoder.class) {
                if(instance == null) {
                    instance = new MediaEncoder();
                }
            }
        }
        return instance;
    }

    public void  setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    private MediaEncoder() {
    }

    public int create(String output_file, int sampleRate, int chnNum){
        int result = createJni(output_file, sampleRate, chnNum);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder create fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "create");
            }
        }
        return result;
    }

    public int init(int sampleRate, int chnNum){
        int result = initJni(sampleRate, chnNum);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder init fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "init");
            }
        }
        return result;
    }

    public int encodeAndSave(byte[] pcmData, int pcmSize, int timeStamp, int needMix, int needEffect, int[] out_index){
        int result = encodeAndSaveJni(pcmData, pcmSize, timeStamp, needMix, needEffect, out_index);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder encodeAndSave fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "encodeAndSave");
            }
        }
        return result;
    }

    public int fileSeek(double second){
        int result = fileSeekJni(second);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder fileseek fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "fileSeek");
            }
        }
        return result;
    }

    public int bufferStateReset(){
        int result = bufferStateResetJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder bufferStateReset fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "bufferStateReset");
            }
        }
        return result;
    }

    public int getFile(String output_file){
        int result = getFileJni(output_file);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder getFile fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "getFile");
            }
        }
        return result;
    }

    public int saveFile(){
        int result = saveFileJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder saveFile fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "saveFile");
            }
        }
        return result;
    }

    public double getSeekCompensateTime(){
        // A negative double counts as failure, just as a negative int does elsewhere. The value is
        // returned even then, so callers must check it before using it as a time.
        double result = getSeekCompensateTimeJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder getSeekCompensateTime fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "getSeekCompensateTime");
            }
        }
        return result;
    }

    public int fileSeekToEnd(){
        int result = fileSeekToEndJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder fileSeekToEnd fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "fileSeekToEnd");
            }
        }
        return result;
    }

    public int getTotalEncodedFrameNum(){
        // Frame counts are ints, so a negative count is treated as a failure and reported.
        int result = getTotalEncodedFrameNumJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder getTotalEncodedFrameNum fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "getTotalEncodedFrameNum");
            }
        }
        return result;
    }

    public int getTotalSequenceFrameNum(){
        int result = getTotalSequenceFrameNumJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder getTotalSequenceFrameNum fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "getTotalSequenceFrameNum");
            }
        }
        return result;
    }
    public int changeOutputFile(String output_file){
        int result = changeOutputFileJni(output_file);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder changeOutputFile fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "changeOutputFile");
            }
        }
        return result;
    }

    public int covertAcc2M4a(String aacFilePath,String m4aFilePath) {
        int result = covertAcc2M4aJni(aacFilePath, m4aFilePath);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mideaencoder covertAcc2M4aJni fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "covertAcc2M4aJni");
            }
        }
        return result;
    }

    static {
        // Loads the shared mediaprocessor library at class initialization, before any native
        // method can be called.
        System.loadLibrary("mediaprocessor");
    }
}
