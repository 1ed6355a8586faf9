/*
 * Declares the in-process bus that the send and receive modules of one connection use to talk to
 * each other. Each event has a dispatch method plus an add/remove pair for its listener type, and
 * the nested interfaces are those listener callbacks. Some removers are named unlike their adders,
 * e.g. removeGetNewSendMsgListener pairs with addGetNewSendTaskListener.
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

/**
 * 模块描述 : 这个EventBus的主要作用是构建各个模块之间的交流
 */
public interface IMsgManageInnerBus {

    /**
     * Reaches every IConnStateChangeCallback, such as ConfirmMsgTaskManager, which sweeps its
     * pending tasks when the state leaves 2 and 3.
     */
    void changeImConnState(int newConnStatus, String reason);

    void registerStateChangeListener(IConnStateChangeCallback callback);

    void unRegisterStateChangeListener(IConnStateChangeCallback callback);

    void sendMsgToConnection(Message pbMessage, SendDataMsgWrapper.IWriteByteMsgCallback callback);

    void registerSendMsgToConnListener(ISendMsgToConnListener listener);

    void unRegisterSendMsgToConnListener(ISendMsgToConnListener listener);

    void addGetNewSendTaskListener(IGetNewSendTaskListener listener);

    void removeGetNewSendMsgListener(IGetNewSendTaskListener listener);

    /**
     * Hands a task already written to the connection to IGetWrittedTaskListener, which holds it
     * until its response, timeout or retry.
     */
    void moveWrittedTaskToConfirmDeque(ImSendMsgTask task);

    void addGetWrittedTaskListener(IGetWrittedTaskListener listener);

    void removeGetWrittedMsgListener(IGetWrittedTaskListener listener);

    /**
     * Fires IGetTaskTimeOutListener with the token of a task whose response did not arrive in
     * time.
     */
    void reportSendTaskTimeOut(long msgToken);

    void addGetTaskTimeOutListener(IGetTaskTimeOutListener listener);

    void removeGetTaskTimeOutListener(IGetTaskTimeOutListener listener);

    void registerReceiveByteMsgListener(IReceiveByteMsgCallback listener);

    void unRegisterReceiveByteMsgListener(IReceiveByteMsgCallback listener);

    /**
     * Response path: msgToken is the request's unique id, and msgWhat reaches listeners as
     * callbackWhat.
     */
    void dispatchParsedContentMsg(long msgToken, Message message, int msgWhat);

    void addReceiveContentMessageListener(IReceiveContentMessageListener listener);

    void removeReceiveContentMessageListener(IReceiveContentMessageListener listener);

    /**
     * Push path for messages that answer no waiting request; msgTypeName is the name the message
     * was received or rebroadcast under.
     */
    void dispatchParsedPushMsg(Message message, String msgTypeName);

    void addReceivePushMessageListener(IReceivePushMessageListener listener);

    void removeReceivePushMessageListener(IReceivePushMessageListener listener);

    /**
     * Asks IGetRetrySendTaskListener to resend the tasks; reasonCode and reason describe why they
     * are being resent.
     */
    void requestRetrySendTask(List<ImSendMsgTask> tasks, int reasonCode, String reason);

    void addGetRetrySendTaskListener(IGetRetrySendTaskListener listener);

    void removeGetRetrySendTaskListener(IGetRetrySendTaskListener listener);

    void uploadIMErrInfo(IMErrUploadInfo imErrInfo);

    void registerIMErrInfoListener(IIMErrUploadListener listener);

    void unRegisterIMErrInfoListener(IIMErrUploadListener listener);

    interface ISendMsgToConnListener {

        void onSendmsgToConn(Message pbMessage, SendDataMsgWrapper.IWriteByteMsgCallback callback);
    }

    interface IGetNewSendTaskListener {

        void onGetNewImSendMsg(ImSendMsgTask task);
    }

    interface IGetWrittedTaskListener {

        void onGetNewWrittedMsg(ImSendMsgTask task);
    }

    interface IGetTaskTimeOutListener {

        void onGetTaskTimeOut(long msgToken);
    }

    interface IReceiveContentMessageListener {

        //msg 为内容类型的Message，是某个Request的Response对象
        void onReceiveMessage(long msgToken, Message message, int callbackWhat);
    }

    interface IReceivePushMessageListener {

        void onReceivePushMessage(Message message, String byteMsgTypeName);
    }

    interface IGetRetrySendTaskListener {

       void onGetRetrySendTask(List<ImSendMsgTask> retryTask, int reasonCode, String reason);
    }
}
