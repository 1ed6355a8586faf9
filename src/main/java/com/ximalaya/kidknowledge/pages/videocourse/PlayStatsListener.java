package com.ximalaya.kidknowledge.pages.videocourse;

/**
 * 播放状态回调
 */
public interface PlayStatsListener {
    /**
     * 播放源改变事件
     *
     * @param path     资源地址
     * @param id       资源ID
     */
    void onSourceChanged(String path, long id);

    /**
     * 播放状态报告
     *
     * @param category 播放状态类别
     * @param status   播放状态
     * @param playId   播放源标识
     * @param info     播放详情描述
     */
    void onStatsReport(int category, int status, long playId, String info);

    /**
     * 播放位置变动
     *
     * @param position 当前播放位置
     * @param duration 当前源时长
     */
    void onPositionChanged(int position, int duration);
}
