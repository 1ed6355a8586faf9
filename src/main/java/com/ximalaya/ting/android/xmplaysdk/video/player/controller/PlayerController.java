package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * What a controller state asks of the controller it belongs to.
 */
public interface PlayerController {
    /** 按当前状态刷新控制层 */
    void updateViewByState();

    /** 开始（继续）播放 */
    void startPlayback();

    /** 隐藏控制层 */
    void hide();

    /** 切换到给定线路（清晰度）的提示 */
    void onNetworkLabel(String urlKey);

    void setAllowUseMobileNetwork(boolean allowed);
}
