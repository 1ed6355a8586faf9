package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as seen by its states and its state factory: the states report what happened and switch the
 * controller to its next state (each show and switchTo method below puts the matching state in place).
 */
public interface IControllerStateContext extends ControllerHost {
    boolean isPortrait();

    /**
     * Switches to the normal state when asked or when the current state is in audio mode; true when it switched.
     */
    boolean switchToNormalState(boolean force);

    /** 购买提示 */
    void switchToPurchaseState();

    /** 流量提示（各清晰度的剩余大小） */
    void applySegmentWeights();

    /** 播放出错 */
    void switchToErrorState();

    /** 网络断开 */
    void switchToNetworkErrorState();

    /** 播放中（加载） */
    void switchToPlayingState();

    /** 正在切换清晰度 */
    void switchToModeSwitchingState();

    /** 网络卡顿，建议流畅模式 */
    void switchToSmoothResolutionState();

    void showPlayCompleteState();

    /** 接下来播放的提示 */
    void showMessageState(String message);

    void showResolutionHintState();

    /** 上次播放到的位置 */
    void switchToLastPositionState(int position);

    /** 已跳转到的位置 */
    void showProgressState(int progress);

    void showResolutionChangedState();

    void switchToPreviewState();

    /** 重新播放 */
    void switchToRestartState();
}
