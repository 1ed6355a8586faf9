package com.ximalaya.ting.android.xmpushservice;

/**
 * Listener for abnormal events reported while push initialization runs.
 */
public interface IPushInitCallback {
    /**
     * push初始化异常的回调
     *
     * @param event   异常事件代号
     * @param message 事件描述
     */
    void onCallback(PushLogEvent event, String message);
}
