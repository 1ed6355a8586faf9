/*
 * Receives playback events: start, periodic progress, pause, completion, seek and error. Each
 * carries the current VideoSource and, where given, position and duration; VideoPlayer passes it
 * to the controller.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

public interface PlayStateListener {

    //已开始播放
    void onPlayStart(VideoSource currentVideo);

    //进度更新
    void onProgressUpdate(long currentPos, long duration);

    //播放暂停
    void onPlayPause(VideoSource currentVideo, long currentPos, long duration);

    //播放完成
    void onPlayComplete(VideoSource currentVideo, long currentPos, long duration);

    //播放跳转
    void onSeek(VideoSource currentVideo, long currentPos);

    //播放出错
    void onPlayError(VideoSource currentVideo, long currentPos, long duration, String cause);
}
