package com.ximalaya.ting.android.xmplaysdk;

/**
 * 监听进度刷新
 */
public interface OnPositionChangeListener {

    /**
     * 返回当前播放的毫秒数
     *
     * @param timeMS
     */
    void onPositionChanged(int timeMS);

}
