/*
 * Holds one outgoing message with its callback, the retry and timeout limits taken from a task
 * setting, and counters that change while the task is pending.
 */
package com.ximalaya.ting.android.im.base.model;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.ISendMessageCallback;
import com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting.BaseMsgToTaskConvertor;

/**
 * A message waiting to be written, and then (sendType 0) waiting for its answer.
 */
public class ImSendMsgTask {
    public long token;
    public int sendType;
    public Message msgContent;
    public ISendMessageCallback resultCallback;
    public int maxRetryCount;
    public long timeoutWaitTime;
    public long failTimeThreshold;
    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int failedCount;
    public long momentEnterConfirmMap;

    public ImSendMsgTask(long token, BaseMsgToTaskConvertor.ImSendTaskSetting setting, int sendType,
                         Message msgContent, ISendMessageCallback resultCallback) {
        this.token = token;
        this.sendType = sendType;
        this.msgContent = msgContent;
        this.resultCallback = resultCallback;
        // The limits are copied as primitives, so later changes to the setting don't reach a task
        // already built; a null setting throws NullPointerException here.
        this.maxRetryCount = setting.maxRetryCount;
        this.timeoutWaitTime = setting.timeoutWaitTime;
        this.failTimeThreshold = setting.failTimeThreshold;
    }
}
