/*
 * Holds one token's timeout delay and a runnable that reports that token as timed out through the
 * inner bus when it runs. The scheduler posts the runnable and uses the same instance to cancel
 * it.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.timeoutmonitor;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;

/**
 * 对真正发送到IOWriter的发送消息任务，做到固定长度的时间监控。如果在指定接收方回执时间前，没有接收到消息的确认回执，则判断该发送任务超时
 */
public class ImTimeOutTask {

    private IMsgManageInnerBus mEventBus;

    private long timeoutWaitTime;
    @NonNull
    private Runnable mTimeOutRunnable;
    private long mToken;

    public ImTimeOutTask(long msgToken, long timeoutWaitTime, @NonNull IMsgManageInnerBus eventBus) {
        this.mToken = msgToken;
        this.timeoutWaitTime = timeoutWaitTime;
        this.mEventBus = eventBus;
        // The runnable is built once here, so getTimeOutRunnable returns the same object every
        // time, which Handler.removeCallbacks needs in order to match it.
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                mEventBus.reportSendTaskTimeOut(mToken);
            }
        };
    }

    public Runnable getTimeOutRunnable() {
        return mTimeOutRunnable;
    }

    public long getTimeoutWaitTime() {
        return timeoutWaitTime;
    }

}
