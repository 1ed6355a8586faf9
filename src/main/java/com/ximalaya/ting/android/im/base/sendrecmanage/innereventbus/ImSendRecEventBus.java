/*
 * Implements the bus with one CopyOnWriteArrayList of listeners per event. Each dispatch method
 * calls its listeners one by one on the caller's thread and returns after the last; a listener
 * that throws stops the rest for that event. Each add or register ignores null and anything
 * already in the list. Iteration runs over a snapshot, so a listener may register or unregister
 * others during a dispatch without ConcurrentModificationException, and the change applies only to
 * later dispatches.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.IConnStateChangeCallback;
import com.ximalaya.ting.android.im.base.interf.connect.IReceiveByteMsgCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IIMErrUploadListener;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImSendRecEventBus implements IMsgManageInnerBus {

    //<editor-fold defaultstate="collapsed" desc="需要的数据容器">
    List<IConnStateChangeCallback> mConnStateChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write lists fit here because listeners change rarely and are read on every dispatch.
     * These fields are package-private, so code in this package can reach them without the null
     * and duplicate checks.
     */
    List<ISendMsgToConnListener> mSendMsgToConnListeners = new CopyOnWriteArrayList<>();

    List<IGetNewSendTaskListener> mGetNewSendTaskListeners = new CopyOnWriteArrayList<>();

    List<IGetWrittedTaskListener> mGetWrittedTaskListeners = new CopyOnWriteArrayList<>();

    List<IGetTaskTimeOutListener> mGetTaskTimeOutListeners = new CopyOnWriteArrayList<>();

    List<IReceiveByteMsgCallback> mReceiveByteMsgListeners = new CopyOnWriteArrayList<>();

    List<IReceiveContentMessageListener> mReceiveContentMessageListeners = new CopyOnWriteArrayList<>();

    List<IReceivePushMessageListener> mReceivePushMessageListeners = new CopyOnWriteArrayList<>();

    List<IGetRetrySendTaskListener> mGetRetrySendTaskListeners = new CopyOnWriteArrayList<>();

    List<IIMErrUploadListener> mGetIMCoreErrCallbacks = new CopyOnWriteArrayList<>();
    //</editor-fold>

    @Override
    public void changeImConnState(int newConnStatus, String reason) {
        // The bus does not filter repeated states; each listener gets every report, and
        // ConfirmMsgTaskManager filters repeats itself.
        for (IConnStateChangeCallback callback : mConnStateChangeListeners) {
            callback.onConnStateChanged(newConnStatus, reason);
        }
    }

    @Override
    public void registerStateChangeListener(IConnStateChangeCallback callback) {
        // contains uses equals, so a listener already added is not added twice and is notified
        // once per event.
        if (callback != null && !mConnStateChangeListeners.contains(callback)) {
            mConnStateChangeListeners.add(callback);
        }
    }

    @Override
    public void unRegisterStateChangeListener(IConnStateChangeCallback callback) {
        // Removing null or a listener that was never added leaves the list unchanged.
        mConnStateChangeListeners.remove(callback);
    }

    @Override
    public void sendMsgToConnection(Message pbMessage, SendDataMsgWrapper.IWriteByteMsgCallback callback) {
        // With no connection listener the callback fails at once with 10001, so a send never waits
        // for a writer that is not there.
        if (mSendMsgToConnListeners.isEmpty()) {
            if (callback != null) {
                callback.onFail(10001, "System Init Failed! Check Code!");
            }
            return;
        }
        // With several listeners, each one receives the same message and the same callback.
        for (ISendMsgToConnListener listener : mSendMsgToConnListeners) {
            listener.onSendmsgToConn(pbMessage, callback);
        }
    }

    @Override
    public void registerSendMsgToConnListener(ISendMsgToConnListener listener) {
        if (listener != null && !mSendMsgToConnListeners.contains(listener)) {
            mSendMsgToConnListeners.add(listener);
        }
    }

    @Override
    public void unRegisterSendMsgToConnListener(ISendMsgToConnListener listener) {
        mSendMsgToConnListeners.remove(listener);
    }

    @Override
    public void addGetNewSendTaskListener(IGetNewSendTaskListener listener) {
        if (listener != null && !mGetNewSendTaskListeners.contains(listener)) {
            mGetNewSendTaskListeners.add(listener);
        }
    }

    @Override
    public void removeGetNewSendMsgListener(IGetNewSendTaskListener listener) {
        mGetNewSendTaskListeners.remove(listener);
    }

    @Override
    public void moveWrittedTaskToConfirmDeque(ImSendMsgTask task) {
        // Synchronous: if ConfirmMsgTaskManager is registered, the task is already in its confirm
        // map when this returns.
        for (IGetWrittedTaskListener listener : mGetWrittedTaskListeners) {
            listener.onGetNewWrittedMsg(task);
        }
    }

    @Override
    public void addGetWrittedTaskListener(IGetWrittedTaskListener listener) {
        if (listener != null && !mGetWrittedTaskListeners.contains(listener)) {
            mGetWrittedTaskListeners.add(listener);
        }
    }

    @Override
    public void removeGetWrittedMsgListener(IGetWrittedTaskListener listener) {
        mGetWrittedTaskListeners.remove(listener);
    }

    @Override
    public void reportSendTaskTimeOut(long msgToken) {
        // ConfirmMsgTaskManager simply ignores a token it no longer holds.
        for (IGetTaskTimeOutListener listener : mGetTaskTimeOutListeners) {
            listener.onGetTaskTimeOut(msgToken);
        }
    }

    @Override
    public void addGetTaskTimeOutListener(IGetTaskTimeOutListener listener) {
        if (listener != null && !mGetTaskTimeOutListeners.contains(listener)) {
            mGetTaskTimeOutListeners.add(listener);
        }
    }

    @Override
    public void removeGetTaskTimeOutListener(IGetTaskTimeOutListener listener) {
        mGetTaskTimeOutListeners.remove(listener);
    }

    @Override
    public void registerReceiveByteMsgListener(IReceiveByteMsgCallback listener) {
        if (listener != null && !mReceiveByteMsgListeners.contains(listener)) {
            mReceiveByteMsgListeners.add(listener);
        }
    }

    @Override
    public void unRegisterReceiveByteMsgListener(IReceiveByteMsgCallback listener) {
        mReceiveByteMsgListeners.remove(listener);
    }

    @Override
    public void dispatchParsedContentMsg(long msgToken, Message message, int msgWhat) {
        // When ByteMsgParseDispatchCenter calls this, it runs on that class's handler thread, so
        // content listeners run there too.
        for (IReceiveContentMessageListener listener : mReceiveContentMessageListeners) {
            listener.onReceiveMessage(msgToken, message, msgWhat);
        }
    }

    @Override
    public void addReceiveContentMessageListener(IReceiveContentMessageListener listener) {
        if (listener != null && !mReceiveContentMessageListeners.contains(listener)) {
            mReceiveContentMessageListeners.add(listener);
        }
    }

    @Override
    public void removeReceiveContentMessageListener(IReceiveContentMessageListener listener) {
        mReceiveContentMessageListeners.remove(listener);
    }

    @Override
    public void dispatchParsedPushMsg(Message message, String msgTypeName) {
        // ConfirmMsgTaskManager also calls this for responses with no waiting task, so in that
        // case it runs on whatever thread delivered the response.
        for (IReceivePushMessageListener listener : mReceivePushMessageListeners) {
            listener.onReceivePushMessage(message, msgTypeName);
        }
    }

    @Override
    public void addReceivePushMessageListener(IReceivePushMessageListener listener) {
        if (listener != null && !mReceivePushMessageListeners.contains(listener)) {
            mReceivePushMessageListeners.add(listener);
        }
    }

    @Override
    public void removeReceivePushMessageListener(IReceivePushMessageListener listener) {
        mReceivePushMessageListeners.remove(listener);
    }

    @Override
    public void requestRetrySendTask(List<ImSendMsgTask> tasks, int reasonCode, String reason) {
        // Every listener receives the same list instance, so a listener that changes it changes
        // what later listeners see.
        for (IGetRetrySendTaskListener listener : mGetRetrySendTaskListeners) {
            listener.onGetRetrySendTask(tasks, reasonCode, reason);
        }
    }

    @Override
    public void addGetRetrySendTaskListener(IGetRetrySendTaskListener listener) {
        if (listener != null && !mGetRetrySendTaskListeners.contains(listener)) {
            mGetRetrySendTaskListeners.add(listener);
        }
    }

    @Override
    public void removeGetRetrySendTaskListener(IGetRetrySendTaskListener listener) {
        mGetRetrySendTaskListeners.remove(listener);
    }

    @Override
    public void uploadIMErrInfo(IMErrUploadInfo imErrInfo) {
        // Error info with no registered listener is dropped.
        if (!mGetIMCoreErrCallbacks.isEmpty()) {
            for (IIMErrUploadListener callback : mGetIMCoreErrCallbacks) {
                callback.onUploadIMCoreErrInfo(imErrInfo);
            }
        }
    }

    @Override
    public void registerIMErrInfoListener(IIMErrUploadListener listener) {
        if (listener != null && !mGetIMCoreErrCallbacks.contains(listener)) {
            mGetIMCoreErrCallbacks.add(listener);
        }
    }

    @Override
    public void unRegisterIMErrInfoListener(IIMErrUploadListener listener) {
        mGetIMCoreErrCallbacks.remove(listener);
    }
}
