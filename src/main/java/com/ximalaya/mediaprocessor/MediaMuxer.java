/*
 * Wraps the native mediaprocessor library to mix a background track with speech into an audio
 * file, or put speech, with or without background, into a video file. Each instance sets up the
 * native side in its constructor. Every mux call passes its paths and volumes straight through and
 * returns the native int result, and abort and release end the work. Callbacks are kept in
 * MuxerCallbackManager, not in the instance.
 */
package com.ximalaya.mediaprocessor;

//本类提供对音频文件的拼接和合并，比如背景音和人声拼接为一个音频文件，比如背景音和人声合并到视频文件
public class MediaMuxer {
    private static final String TAG = "MediaMuxer";

    static {
        // Runs once when the class is first used, so the native methods below are bound before the
        // constructor calls MuxerInitJni.
        System.loadLibrary("mediaprocessor");
    }

    public MediaMuxer(){
        MuxerInitJni();
    }

    public void registerCallback(MuxerCallback muxCallback) {
        MuxerCallbackManager.addCallback(muxCallback);
    }

    public void unregisterCallback(MuxerCallback muxCallback) {
        MuxerCallbackManager.removeCallback(muxCallback);
    }

    public int muxBgmSpeech(String bgm, String speech, float bgmVol, float speechVol, String outputFile){
        return MuxerMuxBgmSpeechJni(bgm, speech, bgmVol, speechVol, outputFile);
    }

    public int muxSpeechVideo(String bgm, String speech, String outputFile){
        return MuxSpeechVideoJni(bgm, speech, outputFile);
    }

    public int muxBgmSpeechVideo(String bgm, String speech, String video , float bgmVol, float speechVol, String outputFile){
        return MuxerMuxBgmSpeechvideoJni(bgm, speech, video, bgmVol, speechVol, outputFile);
    }


    public void setListener()
    {
        MuxerSetListenerJni();
    }
    public void abort(){
        MuxerAbortJni();
    }

    public void release(){
        MuxerReleaseJni();
    }

    private native int MuxerInitJni();
    private native int MuxerMuxBgmSpeechJni(String bgm, String speech, float bgmVol, float shpeechVol, String output);
    private native int MuxerMuxBgmSpeechvideoJni(String bgm, String speech, String video, float bgmVol, float shpeechVol, String output);
    private native int MuxSpeechVideoJni(String bgm, String speech, String output);
    private native void MuxerSetListenerJni();
    private native void MuxerAbortJni();
    private native void MuxerReleaseJni();

}
