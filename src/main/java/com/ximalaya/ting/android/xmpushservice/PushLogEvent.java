package com.ximalaya.ting.android.xmpushservice;

/**
 * Abnormal push events, handed to the IPushInitCallback set on XmPushServiceManager.
 */
public enum PushLogEvent {
    BIND_GETUI_LOG,
    BIND_XIAOMI_LOG,
    INIT_LOG;

    public void log(String source, String message) {
        IPushInitCallback callback = XmPushServiceManager.getInstance().getPushInitCallback();
        if (callback != null) {
            callback.onCallback(this, source + ": " + message);
        }
    }
}
