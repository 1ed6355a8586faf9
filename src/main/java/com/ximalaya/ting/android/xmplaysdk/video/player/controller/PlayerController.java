package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * What a controller state asks of the controller it belongs to.
 */
public interface PlayerController {
    /** 按当前状态刷新控制层 */
    void updateViewByState();

    /** 开始（继续）播放 */
    void toggleFullScreen();

    /** 显示控制层 */
    void show();

    /** 回到普通状态 */
    void enterNormal();

    /** 记下提示离开后要恢复的来源 */
    void setSourceState(String source);

    /** 切换到给定网络线路（清晰度）的提示 */
    void onNetworkLabel(String urlKey);

    void setMobileNetworkAllowed(boolean allowed);

    void handleModeChangeAction();

    void handleModeSwitchAction();
}
