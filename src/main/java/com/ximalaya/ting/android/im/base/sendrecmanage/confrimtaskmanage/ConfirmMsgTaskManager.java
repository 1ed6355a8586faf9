/*
 * Keeps, by token, the send tasks already written to the connection that still wait for a server
 * response, and settles each as success, failure or retry. The constructor registers it on the bus
 * for written-task, response, timeout and connection-state events, and release detaches it. A
 * response removes its task and reports success. A timeout, or a move out of connection states 2
 * and 3, raises failure counts and either fails the task or hands it back through
 * requestRetrySendTask. stop and release report -100 to every still-pending task's callback.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.confrimtaskmanage;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.IConnStateChangeCallback;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块描述 : 负责管理已经发送到连接中，待服务器回复的confirm的task的管理，会负责重试,超时等各种情况的清理工作
 */
public class ConfirmMsgTaskManager implements IConnStateChangeCallback,
        IMsgManageInnerBus.IGetTaskTimeOutListener,
        IMsgManageInnerBus.IGetWrittedTaskListener,
        IMsgManageInnerBus.IReceiveContentMessageListener {

    public static final String TAG = "ConfirmMsgTaskManager";

    /**
     * Here this is only the map's initial capacity; nothing in this class caps how many tasks it
     * holds.
     */
    public static final int TASK_QUEUE_MAX_SIZE = 500;

    private IMsgManageInnerBus mEventBus;

    private ConcurrentHashMap<Long, ImSendMsgTask> mMsgTaskMap = new ConcurrentHashMap<>(TASK_QUEUE_MAX_SIZE);

    /**
     * Last seen connection state; because it starts at 0, a first report of 0 is ignored as
     * unchanged.
     */
    private int mConnState = 0;
    private String mConnectionName;

    public ConfirmMsgTaskManager(@NonNull IMsgManageInnerBus event, @NonNull String connectionName) {
        mConnectionName = connectionName;
        this.mEventBus = event;
        mEventBus.registerStateChangeListener(this);
        mEventBus.addGetWrittedTaskListener(this);
        mEventBus.addReceiveContentMessageListener(this);
        mEventBus.addGetTaskTimeOutListener(this);
    }

    /**
     * Calls onFail on each pending task before emptying the map, so every waiting caller hears
     * once that the connection was stopped.
     */
    private void clearTaskMap() {
        if (mMsgTaskMap.isEmpty()) {
            return;
        }
        for (Long token : mMsgTaskMap.keySet()) {
            ImSendMsgTask task = mMsgTaskMap.get(token);
            if (task.resultCallback != null) {
                task.resultCallback.onFail(task.token, -100, "User Stop This Connection!");
            }
        }
        mMsgTaskMap.clear();
    }

    public void stop() {
        clearTaskMap();
    }

    public void release() {
        if (mEventBus != null) {
            mEventBus.unRegisterStateChangeListener(this);
            mEventBus.removeGetWrittedMsgListener(this);
            mEventBus.removeReceiveContentMessageListener(this);
            mEventBus.removeGetTaskTimeOutListener(this);
        }
        clearTaskMap();
    }

    @Override
    public void onGetNewWrittedMsg(ImSendMsgTask imSendMsgTask) {
        // Entry time that onConnStateChanged reads to judge how long the task has waited. A task
        // whose token is already present replaces the old entry, and the old one gets no callback.
        imSendMsgTask.momentEnterConfirmMap = System.currentTimeMillis();
        mMsgTaskMap.put(imSendMsgTask.token, imSendMsgTask);
    }

    @Override
    public void onReceiveMessage(long msgToken, Message message, int callbackWhat) {
        //回调回来表明这个任务已经成功
        ImSendMsgTask task = mMsgTaskMap.remove(msgToken);
        // remove is atomic, so when a response and a timeout race for the same token only one of
        // them finds the task. A response with no waiting task, for example one arriving after its
        // timeout, is rebroadcast as a push under its class name.
        if (task != null) {
            if (task.resultCallback != null) {
                task.resultCallback.onSuccess(msgToken, message, callbackWhat);
            }
        } else {
            //任务队列中找不到这个消息，广播给innerEventBus
            if (mEventBus != null) {
                mEventBus.dispatchParsedPushMsg(message, message.getClass().getName());
            }
        }
        ImLogUtil.logSend(mConnectionName, "s6. Use Callback ResponseMsg onSuccess!"
                + " MsgUniqueId=" + msgToken);
    }

    @Override
    public void onGetTaskTimeOut(long msgToken) {
        // Example with maxRetryCount 3: the first two timeouts raise failedCount to 1 and 2 and
        // resend the task, and the third raises it to 3 and fails it with 10014. Either way the
        // task leaves the map and returns only through onGetNewWrittedMsg; an unknown token is
        // ignored.
        ImSendMsgTask task = mMsgTaskMap.remove(msgToken);
        if (task != null) {
            task.failedCount++;
            if (task.failedCount >= task.maxRetryCount) {
                if (task.resultCallback != null) {
                    task.resultCallback.onFail(msgToken, 10014,
                            "Wait Response TimeOut!");
                }
                ImLogUtil.logSend(mConnectionName, "s5. Wait SendMsg Response TimeOut!"
                        + " FailCount=" + task.failedCount + ", Use Callback to Do onFail,"
                        + " MsgUniqueId=" + msgToken);
            } else {
                //重试
                List<ImSendMsgTask> retryList = new ArrayList<>();
                retryList.add(task);
                mEventBus.requestRetrySendTask(retryList, 10014,
                        "ReSend Because Wait Response TimeOut!");
                ImLogUtil.logSend(mConnectionName, "s5. Wait SendMsg Response TimeOut!"
                        + " FailCount=" + task.failedCount + ", RetrySendTask,"
                        + " MsgUniqueId=" + msgToken);
            }
        }
    }

    @Override
    public void onConnStateChanged(int newState, String reason) {
        // Repeated reports of the same state are ignored, so pending tasks are swept only when the
        // state actually changes to an abnormal one.
        if (newState == mConnState) {
            return;
        } else {
            mConnState = newState;
        }
        boolean isConnectNormal = (mConnState == 2
                || mConnState == 3) ? true : false;
        if (!isConnectNormal) {
            if (!mMsgTaskMap.isEmpty()) {
                //获取当前时间
                long currentTime = System.currentTimeMillis();
                List<ImSendMsgTask> retryQueue = new ArrayList<>();
                //根据时间清理队列
                for (ImSendMsgTask task : mMsgTaskMap.values()) {
                    if (task == null) {
                        continue;
                    }
                    // A failure is counted only for tasks that have waited longer than
                    // failTimeThreshold. Example with threshold 5000 ms, maxRetryCount 2 and
                    // failedCount 1: a task waiting 7000 ms reaches 2 and fails with 10015, while
                    // one waiting 1000 ms stays at 1 and is retried.
                    long aliveTime = currentTime - task.momentEnterConfirmMap;
                    if (aliveTime > task.failTimeThreshold) {
                        task.failedCount++;
                    }
                    if (task.failedCount >= task.maxRetryCount) {
                        //失败了
                        if (task.resultCallback != null) {
                            task.resultCallback.onFail(task.token, 10015,
                                    "Wait Response Connection Lose Link!");
                        }
                    } else {
                        //进入重试队列
                        retryQueue.add(task);
                    }
                }
                // Every task leaves the map, whether it failed or was queued for retry; retries go
                // out together as one batch.
                mMsgTaskMap.clear();
                if (!retryQueue.isEmpty()) {
                    mEventBus.requestRetrySendTask(retryQueue, 10014,
                            "ReSend Because Connection Lose Link!");
                }
            }
        }
    }
}
