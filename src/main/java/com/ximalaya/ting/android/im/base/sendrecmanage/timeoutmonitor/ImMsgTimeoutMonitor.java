/*
 * Watches written send tasks for a missing reply. Each task reported as written gets a delayed
 * runnable keyed by its token, and a received message with the same token cancels it. If the delay
 * expires first, the task's ImTimeOutTask reports the token back to the bus as timed out.
 * Listeners are registered on the inner bus in the constructor and removed in release, and a move
 * to any connection state other than 2 or 3 drops all pending timeouts.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.timeoutmonitor;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.IConnStateChangeCallback;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImMsgTimeoutMonitor implements IConnStateChangeCallback, IMsgManageInnerBus.IGetWrittedTaskListener, IMsgManageInnerBus.IReceiveContentMessageListener {

    private IMsgManageInnerBus mEventBus;
    private Handler mHandler;
    /**
     * Maps a token to its pending timeout task; the same runnable instance is needed later to
     * cancel it with removeCallbacks.
     */
    private Map<Long, ImTimeOutTask> mTimeoutTasks = new ConcurrentHashMap<>();
    private int mConnState = 0;
    private String mConnectionName;

    public ImMsgTimeoutMonitor(@NonNull IMsgManageInnerBus eventBus, @NonNull Handler updateThreadHandler, @NonNull String connectionName) {
        mConnectionName = connectionName;
        mEventBus = eventBus;
        // A no-argument Handler binds to the Looper of the constructing thread, so timeouts run
        // there and the constructor must be called on a thread that has a Looper.
        mHandler = new Handler();
        mEventBus.registerStateChangeListener(this);
        mEventBus.addGetWrittedTaskListener(this);
        mEventBus.addReceiveContentMessageListener(this);
    }

    /**
     * Cancels every pending timeout but keeps the bus listeners, so tasks written afterward are
     * still monitored; release also unregisters them.
     */
    public void stop() {
        mTimeoutTasks.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        if (mEventBus != null) {
            mEventBus.unRegisterStateChangeListener(this);
            mEventBus.removeGetWrittedMsgListener(this);
            mEventBus.removeReceiveContentMessageListener(this);
        }
        mTimeoutTasks.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onGetNewWrittedMsg(ImSendMsgTask msgTask) {
        ImTimeOutTask timeOutTask = new ImTimeOutTask(msgTask.token, msgTask.timeoutWaitTime, mEventBus);
        mTimeoutTasks.put(msgTask.token, timeOutTask);
        // The delay comes from the task's timeoutWaitTime; for example, 5000 makes the timeout
        // fire 5000 ms later unless a reply with this token arrives first.
        mHandler.postDelayed(timeOutTask.getTimeOutRunnable(), timeOutTask.getTimeoutWaitTime());
    }

    @Override
    public void onReceiveMessage(long msgToken, Message decodeContentMessage, int contentId) {
        // remove both fetches and drops the entry, so a second reply with the same token finds
        // nothing and has no effect.
        ImTimeOutTask timeOutTask = mTimeoutTasks.remove(msgToken);
        if (timeOutTask != null && mHandler != null) {
            mHandler.removeCallbacks(timeOutTask.getTimeOutRunnable());
        }
    }

    @Override
    public void onConnStateChanged(int newState, String description) {
        if(newState == mConnState){
            return;
        }
        // The state is recorded even when there is nothing to cancel, so a later repeat of the
        // same state returns early.
        mConnState = newState;
        if (mTimeoutTasks.isEmpty()) {
            return;
        }
        // 状态2、3之外的连接状态停止超时监控
        boolean isStopMonitor = !(newState == 2 || newState == 3);

        // Moving out of state 2 or 3, for example from 2 to 0, cancels all timers and forgets the
        // tasks, so none of them is reported as timed out.
        if (isStopMonitor) {
            mHandler.removeCallbacksAndMessages(null);
            mTimeoutTasks.clear();
        }
    }
}
