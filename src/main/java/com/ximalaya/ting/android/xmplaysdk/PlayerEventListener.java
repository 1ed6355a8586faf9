package com.ximalaya.ting.android.xmplaysdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerEventListener {

    //视频播放准备完成
    void onPrepared(IMediaPlayer mp);

    /**
     * 视频播放器收到视频大小发生改变的回调。
     *
     * @param mp
     * @param width  视频宽度
     * @param height 视频高度
     */
    void onVideoSizeChanged(IMediaPlayer mp, int width, int height);

    //视频播放完毕回调
    void onCompletion(IMediaPlayer mp);

    //视频播放错误回调
    void onError(IMediaPlayer mp);

    /**
     * Unlike onError, onInfo carries no what or extra codes, only the player.
     */
    void onInfo(IMediaPlayer mp);

    //网速进度回调
    void onProgress(long netSpeed, long percent);
}
