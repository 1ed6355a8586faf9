/*
 * Gives each recorder stage a worker loop that first drains queued commands, then calls doRealWork
 * repeatedly while running, and otherwise waits on a lock until notified. Any thread may queue
 * commands, wake, pause or release the worker. The subclass hooks run only on the worker, and
 * doRelease runs there once the loop ends.
 */
package com.ximalaya.ting.android.xmrecorder;

import com.ximalaya.ting.android.xmrecorder.data.Args;
import com.ximalaya.ting.android.xmrecorder.listener.IRecordThreadListener;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 录音工作线程的基类：先处理指令队列，运行状态下循环执行 doRealWork，暂停时等待唤醒，release 后结束并 doRelease。
 * 线程事件：1 开始工作，2 暂停，0 结束
 */
public abstract class BaseThread extends Thread {
    private static final String TAG = "XmRecorder";
    protected static final int ERROR_CODE_DEFAULT = -1;

    /**
     * A lock-free queue, so callers on other threads can add commands while the worker polls.
     */
    protected final Queue<Args> mQueue = new ConcurrentLinkedQueue<>();
    protected volatile boolean mIsRunning = false;
    protected volatile boolean mIsStop = false;
    private final Object mWaitLock = new Object();
    private volatile IRecordThreadListener mRecordThreadListener;

    BaseThread(String name) {
        super(name);
    }

    public void setRecordThreadListener(IRecordThreadListener listener) {
        mRecordThreadListener = listener;
    }

    /**
     * Also wakes a waiting worker, so the command is handled promptly even while paused; it does
     * not set the running state.
     */
    protected void sendArgs2Queue(int type, Object... params) {
        mQueue.offer(new Args(type, params));
        notifyWaiter();
    }

    /**
     * Fires event 1 only on a real change from paused to running; repeated calls only notify.
     */
    protected void wakeThread() {
        if (!mIsRunning) {
            mIsRunning = true;
            notifyEvent(1);
        }
        notifyWaiter();
    }

    protected void pauseThread() {
        if (mIsRunning) {
            mIsRunning = false;
            notifyEvent(2);
        }
    }

    /**
     * Lets the loop exit; the worker, not the caller, then runs doRelease and fires event 0.
     */
    public void release() {
        mIsStop = true;
        mIsRunning = false;
        notifyWaiter();
    }

    private void notifyWaiter() {
        synchronized (mWaitLock) {
            mWaitLock.notifyAll();
        }
    }

    @Override
    public void run() {
        onStart();
        while (!mIsStop) {
            handleQueue();
            // 队列里还有指令时先处理指令，再干活
            if (mIsStop || !mQueue.isEmpty()) {
                continue;
            }
            if (mIsRunning) {
                try {
                    // A runtime failure goes to onError, which pauses the thread instead of ending
                    // it.
                    doRealWork();
                } catch (RuntimeException e) {
                    onError("线程异常：" + e.getMessage(), e);
                }
            } else {
                synchronized (mWaitLock) {
                    // Rechecked under the lock, so a wake or command that arrives just before the
                    // wait does not leave the thread asleep. The 500 ms timeout bounds the delay
                    // from any missed notify.
                    if (!mIsRunning && !mIsStop && mQueue.isEmpty()) {
                        try {
                            mWaitLock.wait(500);
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop as if the thread were released.
                            break;
                        }
                    }
                }
            }
        }
        mIsRunning = false;
        doRelease();
        notifyEvent(0);
    }

    protected void onStart() {
        LogUtil.info(TAG, getName() + " 线程开始");
    }

    protected void onError(String errMsg, Throwable throwable) {
        onError(ERROR_CODE_DEFAULT, errMsg, throwable);
    }

    /**
     * 出错后线程暂停，等待重新唤醒
     */
    protected void onError(int errCode, String errMsg, Throwable throwable) {
        LogUtil.error(TAG, getName() + " errCode:" + errCode + " " + errMsg);
        pauseThread();
        IRecordThreadListener listener = mRecordThreadListener;
        if (listener != null) {
            listener.onThreadEventError(this, errCode, errMsg, throwable);
        }
    }

    private void notifyEvent(int event) {
        IRecordThreadListener listener = mRecordThreadListener;
        if (listener != null) {
            listener.onThreadEvent(this, event);
        }
    }

    protected abstract void handleQueue();

    protected abstract void doRealWork();

    protected abstract void doRelease();
}
