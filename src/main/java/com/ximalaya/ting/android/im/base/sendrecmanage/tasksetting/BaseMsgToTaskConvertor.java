/*
 * Maps protobuf message class names to retry and timeout settings and builds send tasks from them.
 * Subclasses fill the shared static map through addMsgSetting inside initMsgToTaskSettingMap,
 * which the constructor calls. convertMsgToTask then looks up a task's setting and falls back to a
 * default when none is registered.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.ISendMessageCallback;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;

import java.util.HashMap;

public abstract class BaseMsgToTaskConvertor {

    public static class ImSendTaskSetting {
        public int maxRetryCount;           //最大重试次数
        public long timeoutWaitTime;   //最长确认等待时间
        public long failTimeThreshold;      //重试消息丢弃时间阈值，脱离有效区间的重试消息会丢弃

        public ImSendTaskSetting(int retryCount, long timeoutWaitTime, long failTimeThreshold) {
            this.maxRetryCount = retryCount;
            this.timeoutWaitTime = timeoutWaitTime;
            this.failTimeThreshold = failTimeThreshold;
        }
    }

    /**
     * Static, so an entry added through any subclass instance is visible to all of them; keys are
     * Class.getName() values.
     */
    public static HashMap<String, ImSendTaskSetting> settingMap = new HashMap<>();
    /**
     * Used for any name without an entry: 3 retries, a wait of 5 * 1000 = 5000 and a threshold of
     * 3 * 1000 = 3000.
     */
    public static ImSendTaskSetting DEFAULT_TASK_SETTING = new ImSendTaskSetting(3, 5 * 1000, 3 * 1000);

    public BaseMsgToTaskConvertor() {
        // Runs inside the superclass constructor, so it executes before the subclass's own field
        // initializers.
        initMsgToTaskSettingMap();
    }

    public static void addMsgSetting(Class<? extends Message> message, ImSendTaskSetting setting) {
        settingMap.put(message.getName(), setting);
    }

    public abstract void initMsgToTaskSettingMap();

    public ImSendTaskSetting getTaskSettingByPbName(String pbName) {
        ImSendTaskSetting setting = settingMap.get(pbName);
        if (setting == null) {
            setting = DEFAULT_TASK_SETTING;
        }
        return setting;
    }

    public ImSendMsgTask convertMsgToTask(long token, Message sendMsg, boolean isConfirmMsg, String confirmMsgName, ISendMessageCallback sendMsgCallback) {
        // The lookup uses the name of the expected confirm message, not of sendMsg; a null or
        // unregistered name yields DEFAULT_TASK_SETTING.
        ImSendTaskSetting taskSetting = getTaskSettingByPbName(confirmMsgName);

        int sendType;
        if (isConfirmMsg) {
            sendType = 0;// 需要等待确认的消息
        } else {
            sendType = 1;// 普通发送消息
        }

        ImSendMsgTask newImSendTask = new ImSendMsgTask(token, taskSetting, sendType, sendMsg,sendMsgCallback);

        return newImSendTask;
    }
}
