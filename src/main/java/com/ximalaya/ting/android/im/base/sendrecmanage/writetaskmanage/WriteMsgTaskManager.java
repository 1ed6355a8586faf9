/*
 * Queues send tasks for one connection and writes them to it one at a time. New and retried tasks
 * arrive from the inner bus, are deduplicated by token and appended to a bounded deque. A runnable
 * on the given Handler peeks the head task, hands its content to the bus for writing, removes it
 * only after the write succeeds, then posts itself again for the next task. Writing happens only
 * while the connection state is 2, and the isWritting flag keeps at most one write in flight.
 * Written tasks that need confirmation go back to the bus, and the rest get their success
 * callback.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.writetaskmanage;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.im.base.interf.connect.IConnStateChangeCallback;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理待写入IOWriter的消息发送任务。
 */
public class WriteMsgTaskManager implements IConnStateChangeCallback, IMsgManageInnerBus.IGetNewSendTaskListener, IMsgManageInnerBus.IGetRetrySendTaskListener {

    public static final String TAG = "WriteMsgTaskManager";

    private IMsgManageInnerBus mEventBus;
    private Handler mHandler;

    /**
     * Last state seen from the bus; it starts at 0, and writes start only while it is 2.
     */
    private int mConnState = 0;

    public static final int TASK_QUEUE_MAX_SIZE = 500;//连接的缓存队列的任务上限。队列已满时，新加入的任务回调发送失败。
    private LinkedBlockingDeque<ImSendMsgTask> mWaitWritetaskDeque = new LinkedBlockingDeque<>(TASK_QUEUE_MAX_SIZE);// 等待写入IOWriter的任务队列
    /**
     * Tokens of queued tasks. Used by isNewTask to reject duplicates, and removed after a
     * successful write or when the queue is cleared.
     */
    private CopyOnWriteArraySet<Long> mTaskTokenSet = new CopyOnWriteArraySet<>();//所有缓存队列中的任务Token。

    private AtomicBoolean isWritting = new AtomicBoolean(false);//用于标识是否有任务正在写入IOWriter，从队列中读取到写入IOWriter完成的这段时间

    private String mConnectionName;

    public WriteMsgTaskManager(@NonNull IMsgManageInnerBus eventBus, @NonNull Handler updateThreadHandler, @NonNull String connectionName) {
        mConnectionName = connectionName;
        mEventBus = eventBus;
        mHandler = updateThreadHandler;
        mEventBus.registerStateChangeListener(this);
        mEventBus.addGetNewSendTaskListener(this);
        mEventBus.addGetRetrySendTaskListener(this);
    }

    /**
     * Fails each queued task's callback with -100 before emptying the deque and the token set, so
     * no caller is left waiting; an empty queue returns early.
     */
    private void clearTaskQueue() {
        if (mWaitWritetaskDeque.isEmpty()) {
            return;
        }
        for (ImSendMsgTask sendTask : mWaitWritetaskDeque) {
            if (sendTask.resultCallback != null) {
                String desc = "User Stop This Connection!";
                int errCode = -100;
                sendTask.resultCallback.onFail(sendTask.token, errCode, desc);
            }
        }
        mWaitWritetaskDeque.clear();
        mTaskTokenSet.clear();
    }

    /**
     * Fails and drops the queued tasks and removes everything posted through this Handler object,
     * which is the caller's handler, but keeps the bus listeners; release also unregisters them.
     */
    public void stop() {
        clearTaskQueue();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        clearTaskQueue();
        if (mEventBus != null) {
            mEventBus.unRegisterStateChangeListener(this);
            mEventBus.removeGetNewSendMsgListener(this);
            mEventBus.removeGetRetrySendTaskListener(this);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Writes the head task only if no write is in flight, the deque is non-empty and the state is
     * 2, and otherwise does nothing. The task is peeked rather than polled, so a failed write
     * leaves it at the head.
     */
    private Runnable WriteSendTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWritting.get() && !mWaitWritetaskDeque.isEmpty() && mConnState == 2) {
                // Set before the asynchronous write, so a repost of this runnable while the write
                // is pending does nothing.
                isWritting.set(true);
                final ImSendMsgTask sendTask = mWaitWritetaskDeque.peekFirst();
                if (sendTask != null) {
                    ImLogUtil.logSend(mConnectionName, "s3. Get Sendtask From WriteDeque! MsgUniqueId=" + sendTask.token);

                    mEventBus.sendMsgToConnection(sendTask.msgContent, new SendDataMsgWrapper.IWriteByteMsgCallback() {
                        @Override
                        public void onSuccess() {
                            ImLogUtil.logSend(mConnectionName, "s4. Write MsgContent To IOWriter Done! MsgUniqueId=" + sendTask.token);
                            isWritting.set(false);
                            // pollFirst returns null if the queue was cleared during the write,
                            // which the null check below handles.
                            ImSendMsgTask succSendTask = mWaitWritetaskDeque.pollFirst();//确认写入成功后，再从队列中删除
                            mTaskTokenSet.remove(sendTask.token);
                            if (succSendTask != null) {
                                handleAfterWriteToConn(succSendTask);
                            }
                            if (mHandler != null && !mWaitWritetaskDeque.isEmpty()) {//正常的话遍历下一个任务
                                // Removing before posting keeps at most one copy of the runnable
                                // queued on the handler.
                                mHandler.removeCallbacks(WriteSendTaskRunnable);
                                mHandler.post(WriteSendTaskRunnable);
                            }
                        }

                        @Override
                        public void onFail(int outputErrorCode, String reason) {
                            ImLogUtil.logSend(mConnectionName, "s4. Write MsgContent To IOWriter Fail! By " + reason + " MsgUniqueId=" + sendTask.token);
                            // The task stays at the head and nothing is reposted here; it is
                            // written again the next time the runnable is posted, for example when
                            // the state next changes to 2.
                            isWritting.set(false);
                        }
                    });
                } else {
                    isWritting.set(false);
                }
            }
        }
    };

    /**
     * Routes a written task by sendType. Type 0 is handed to the bus for confirmation tracking,
     * and type 1 posts onSuccess with a null message and -1 to the handler. Any other type, or
     * type 1 without a callback or handler, gets no notice.
     */
    private void handleAfterWriteToConn(final ImSendMsgTask msgTask) {
        if (msgTask.sendType == 0) {// 需要确认消息并发送成功，进入待确认队列，计算确认时间
            mEventBus.moveWrittedTaskToConfirmDeque(msgTask);

        } else if (msgTask.sendType == 1 && msgTask.resultCallback != null && mHandler != null) {//普通发送消息。通知已发送成功
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    msgTask.resultCallback.onSuccess(msgTask.token, null, -1);
                }
            });
        }
    }

    @Override
    public void onGetNewImSendMsg(ImSendMsgTask imSendMsgTask) {
        addNewSendTaskToExeDeque(imSendMsgTask);
    }

    /**
     * Skips tasks that are already queued, records the token, and starts the writer only when the
     * deque was empty beforehand; otherwise the success path of the current write posts the next
     * run.
     */
    private void addNewSendTaskToExeDeque(ImSendMsgTask newSendTask) {
        ImLogUtil.logSend(mConnectionName, "s2. add NewSendTask To WriteDeque! MsgUniqueId=" + newSendTask.token);
        if (!isNewTask(newSendTask)) {
            ImLogUtil.logSend(mConnectionName, "s2. add NewSendTask Fail By Not New Task! MsgUniqueId=" + newSendTask.token);
            return;
        }
        try {
            // Checked before addLast: with 0 tasks queued the flag is true and the writer is
            // posted, while with 3 queued it is false.
            boolean needUpdateExeThread = mWaitWritetaskDeque.isEmpty();

            // LinkedBlockingDeque.addLast throws IllegalStateException once TASK_QUEUE_MAX_SIZE
            // (500) tasks are queued, so the 501st task fails its callback with 10016 below and
            // its token is not added.
            mWaitWritetaskDeque.addLast(newSendTask);
            mTaskTokenSet.add(newSendTask.token);

            if (needUpdateExeThread && mHandler != null && mConnState == 2) {
                mHandler.removeCallbacks(WriteSendTaskRunnable);
                mHandler.post(WriteSendTaskRunnable);
            }

        } catch (IllegalStateException e) {// 放入发送消息队列出错。回调发送失败
            if (newSendTask.resultCallback != null) {
                newSendTask.resultCallback.onFail(newSendTask.token, 10016, "Write SendTask Failed by " + e.getMessage());
            }
            ImLogUtil.logSend(mConnectionName, "s2. add NewSendTask Fail By ErrMsg!" + e.getMessage() + " MsgUniqueId=" + newSendTask.token);
        }

    }

    /**
     * A task counts as new only if the deque does not contain it and its token is not in the set,
     * so a retry whose token is still queued is dropped without any callback.
     */
    private boolean isNewTask(ImSendMsgTask task) {
        return !mWaitWritetaskDeque.contains(task) && !mTaskTokenSet.contains(task.token);
    }

    @Override
    public void onGetRetrySendTask(List<ImSendMsgTask> retrySendTasks, int errCode, String desc) {
        // Retries are appended in list order after any queued tasks; errCode and desc are not used
        // here.
        if (retrySendTasks == null || retrySendTasks.isEmpty()) {
            return;
        }
        for (ImSendMsgTask task : retrySendTasks) {
            addNewSendTaskToExeDeque(task);
        }
    }

    @Override
    public void onConnStateChanged(int newState, String description) {
        if (newState == mConnState) {
            return;
        }
        mConnState = newState;
        // Entering state 2 restarts writing if tasks are waiting and none is in flight. Leaving
        // state 2 only removes a pending post, so an in-flight write still completes and the queue
        // is kept for later.
        boolean needExeSendTask = (mConnState == 2);

        if (needExeSendTask) {
            if (!mWaitWritetaskDeque.isEmpty() && mHandler != null && !isWritting.get()) {
                mHandler.removeCallbacks(WriteSendTaskRunnable);
                mHandler.post(WriteSendTaskRunnable);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(WriteSendTaskRunnable);
            }
        }
    }
}
