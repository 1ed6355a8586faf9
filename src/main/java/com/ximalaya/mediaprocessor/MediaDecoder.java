/*
 * Singleton wrapper around a native decoder that opens a media file, decodes frames per channel,
 * seeks, and builds play-out input from vocal and background buffers with volume control. init
 * runs after the create done in the constructor. changeFileAndSyncIndex links the decoder to a
 * MediaEncoder by passing the index from the file change into the encoder. Each int-returning
 * wrapper logs a negative native result and forwards it to the error callback. getCurrentBgaInfo
 * instead signals failure through an out array and a null return.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;

public class MediaDecoder {
    private static final String TAG = "MediaDecoder";
    /**
     * volatile means a thread that reads this field outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile MediaDecoder instance;
    private ErrorCallback errorCallback;

    public native String test();
    private native int createJni();
    private native int initJni(String media_file, int encode_data_size, int channel_num);
    private native int decodeOneFrameJni(byte[] out_buff, int[] out_buff_size, int channel);
    private native int changeFileJni(String media_file, int encode_data_size, int channel_num, int[] index);
    private native int seekJni(double second, byte[] vocal_out_buff, int[] vacal_out_buff_size, byte[] bgm_out_buff, int[] bgm_out_buff_size);
    private native String getCurrentBgaInfoJni(int[] current_time, int[] result);
    private native int generatePlayOutInputJni(int bgmChannel, int recordState, short vol_bg,
                                               short vol_speech, byte[] vocal, int vocal_size,
                                               byte[] bgm, int[] bgm_size);
    private native int updatePlayOutVolumeStateJni(boolean[] shouldAdjust, int shouldAdjustSize, short rfVolume, short otherVolume);
    private native int setBgaVolumeJni(short volume, short localVolume);
    private native int covertBgmVolumeJni(byte[] bgm, int bgmSize, float initVolume, byte[] out);
    private native int ReleaseJni();

    public static MediaDecoder getInstance(){
        if(instance == null){
            synchronized (MediaDecoder.class) {
                if(instance == null) {
                    instance = new MediaDecoder();
                }
            }
        }
        return instance;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    /**
     * Called from getInstance before setErrorCallback can be reached, so a create failure is only
     * logged and the returned code is dropped.
     */
    private MediaDecoder(){
        create();
    }

    public int init(String media_file, int encode_data_size, int channel_num){
        // Arguments go to the native side unchanged, and no Java check is made on the path, the
        // size or the channel count.
        int ret = initJni( media_file,  encode_data_size,  channel_num);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder init fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "init");
            }
        }
        return ret;
    }

    public int changeFileAndSyncIndex(String file_path, int encode_data_size, int channel_num, MediaEncoder encoder){
        // out_index[0] stays 0 unless the native call writes it. On success, that value becomes
        // the encoder's index.
        int[] out_index = new int[1];
        int ret =  changeFile(file_path, encode_data_size, channel_num, out_index);
        // The encoder keeps its current index when changeFile failed.
        if (ret >= 0) {
            encoder.setIndex(out_index[0]);
        }
        return ret;
    }

    private int create(){
        int ret = createJni();
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder create fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "create");
            }
        }
        return ret;
    }

    public int decodeOneFrame(byte[] out_buff, int[] out_buff_size, int channel){
        int ret = decodeOneFrameJni(out_buff, out_buff_size, channel);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder decodeOneFrame fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "decodeOneFrame");
            }
        }
        return ret;
    }

    public int changeFile(String media_file, int encode_data_size, int channel_num, int[] out_index){
        int ret = changeFileJni(media_file,  encode_data_size,  channel_num,  out_index);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder changeFile fail " + ret);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "changeFile");
            }
        }
        return ret;
    }

    public int seek(double second, byte[] vocal_out_buff, int[] vacal_out_buff_size, byte[] bgm_out_buff, int[] bgm_out_buff_size){
        int ret = seekJni( second,  vocal_out_buff,  vacal_out_buff_size,  bgm_out_buff,  bgm_out_buff_size);
        if (ret < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder seek fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "seek");
            }
        }
        return ret;
    }

    public String getCurrentBgaInfo(int[] current_time){
        // The native status travels in error_code[0] because the return slot carries the info
        // string.
        int[] error_code = new int[1];
        String ret = getCurrentBgaInfoJni(current_time, error_code);
        // On failure, current_time[0] is overwritten with -1 and null is returned, so current_time
        // must have at least one element. Unlike the other wrappers, this one does not call the
        // error callback.
        if (error_code[0]<0) {
            Log.i("debug-mediaprocessor", "mediadecoder getCurrentBgaInfo fail");
            current_time[0] = -1;
            return null;
        }
        return ret;
    }

    public int generatePlayOutInput(int bgmChannel, int rfState, short vol_bg, short vol_speech, byte[] vocal, int vocal_size, byte[] bgm, int[] bgm_size) {
        // A failure also logs the bgm channel, the record state, both volumes and vocal_size.
        int result = generatePlayOutInputJni(bgmChannel, rfState, vol_bg, vol_speech, vocal, vocal_size, bgm, bgm_size);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder generatePlayOutInput fail");
            Log.i("debug-mediaprocessor", "type:" + bgmChannel + ";rfState:" + rfState + ";low:" + vol_bg + ";high" + vol_speech + ";inputLen:" + vocal_size);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "generatePlayOutInput");
            }
        }
        return result;
    }

    public int updatePlayOutVolumeState(boolean[] shouldAdjust, int shouldAdjustSize, short rfVolume, short otherVolume) {
        int result = updatePlayOutVolumeStateJni(shouldAdjust, shouldAdjustSize, rfVolume, otherVolume);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder updatePlayOutVolumeState fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "updatePlayOutVolumeState");
            }
        }
        return result;
    }

    public int setBgaVolume(short volume, short localVolume) {
        int result = setBgaVolumeJni(volume, localVolume);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder setBgaVolume fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "setBgaVolume");
            }
        }
        return result;
    }

    public int covertBgmVolume(byte[] bgm, int bgmSize, float initVolume, byte[] out) {
        int result = covertBgmVolumeJni(bgm, bgmSize, initVolume, out);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediadecoder setBgaVolume fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "setBgaVolume");
            }
        }
        return result;
    }

    static {
        // Loads the shared mediaprocessor library when the class is first initialized, before any
        // native method here can run.
        System.loadLibrary("mediaprocessor");
    }
}
