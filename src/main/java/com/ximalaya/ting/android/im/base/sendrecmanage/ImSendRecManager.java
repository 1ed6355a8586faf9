/*
 * Coordinates sending and receiving of IM messages for one named connection. The constructor
 * builds a private ImSendRecEventBus and hands it, together with one shared Handler and the
 * connection name, to the write-task, confirm-task, byte-parse and timeout sub-modules, then
 * subscribes itself to the bus. Outgoing protobuf messages are converted to tasks and given to the
 * write-task manager, while incoming byte messages go to the parse center. Bus events for writes,
 * pushes, timeouts, errors and performance reports are fanned out to every registered manager
 * change listener. release is the teardown counterpart of construction.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.connect.ISendMessageCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSendRecManagerChangeListener;
import com.ximalaya.ting.android.im.base.interf.listener.IIMErrUploadListener;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;
import com.ximalaya.ting.android.im.base.model.ImSendMsgTask;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.ByteMsgParseDispatchCenter;
import com.ximalaya.ting.android.im.base.sendrecmanage.confrimtaskmanage.ConfirmMsgTaskManager;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.ImSendRecEventBus;
import com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting.BaseMsgToTaskConvertor;
import com.ximalaya.ting.android.im.base.sendrecmanage.timeoutmonitor.ImMsgTimeoutMonitor;
import com.ximalaya.ting.android.im.base.sendrecmanage.writetaskmanage.WriteMsgTaskManager;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息收发管理manager;
 */
public class ImSendRecManager implements IIMErrUploadListener, IImSendRecManager , IMsgManageInnerBus.IGetTaskTimeOutListener,IMsgManageInnerBus.IReceivePushMessageListener , IMsgManageInnerBus.ISendMsgToConnListener {

    private WriteMsgTaskManager mWriteMsgTaskManager;
    private ConfirmMsgTaskManager mConfirmMsgTaskManager;
    private ByteMsgParseDispatchCenter mMsgParseDispatchCenter;
    private ImMsgTimeoutMonitor mMsgTimeoutMonitor;
    private IMsgManageInnerBus mInnerEventBus;
    /**
     * Receives every bus event forwarded below, called in registration order. Adding rejects null
     * and duplicates, and removing an absent listener does nothing.
     */
    private List<IGetSendRecManagerChangeListener> mManagerChangeListeners = new ArrayList();
    private BaseImMessageAdapter mMessageAdapter;

    private BaseMsgToTaskConvertor mMsgToTaskConvertor;
    /**
     * Last connection state passed on to the bus. It starts at 0, so onConnStateChanged(0, ...)
     * before any other state is ignored.
     */
    private int mConnState = 0;
    private String mConnectionName;
    private Context mContext;
    private Handler mHandler;

    /**
     * 创建一个 IImSendRecManager 对象
     * @param context context
     * @param messageAdapter 消息适配器，提供给底层核心，用于解析消息和获取确认消息；
     * @param msgToTaskConvertor 消息到任务的转换，用于将不同的消息，转换为对应的实际执行的写任务；
     * @param connectionName 连接名称
     */
    public static IImSendRecManager newInstance(@NonNull Context context, @NonNull BaseImMessageAdapter messageAdapter, @NonNull BaseMsgToTaskConvertor msgToTaskConvertor, @NonNull String connectionName) {
        return new ImSendRecManager(context, messageAdapter, msgToTaskConvertor, connectionName);
    }

    private ImSendRecManager(@NonNull Context context, @NonNull BaseImMessageAdapter messageAdapter, @NonNull BaseMsgToTaskConvertor msgToTaskConvertor, @NonNull String connectionName) {
        mConnectionName = connectionName;
        mContext = context;
        // A no-argument Handler binds to the calling thread's Looper, so the manager must be
        // created on a thread that has one. All sub-modules share this Handler.
        mHandler = new Handler();
        mMessageAdapter = messageAdapter;
        mMsgToTaskConvertor = msgToTaskConvertor;
        initSubModules();
    }

    /**
     * The bus must exist before the sub-modules, since each receives it in its constructor. The
     * parse center is the only sub-module given the message adapter.
     */
    private void initSubModules() {
        mInnerEventBus = new ImSendRecEventBus();
        mWriteMsgTaskManager = new WriteMsgTaskManager(mInnerEventBus, mHandler, mConnectionName);
        mConfirmMsgTaskManager = new ConfirmMsgTaskManager(mInnerEventBus, mConnectionName);
        mMsgParseDispatchCenter = new ByteMsgParseDispatchCenter(mInnerEventBus, mMessageAdapter, mHandler, mConnectionName);
        mMsgTimeoutMonitor = new ImMsgTimeoutMonitor(mInnerEventBus, mHandler, mConnectionName);
        mInnerEventBus.addGetTaskTimeOutListener(this);
        mInnerEventBus.addReceivePushMessageListener(this);
        mInnerEventBus.registerSendMsgToConnListener(this);
        mInnerEventBus.registerIMErrInfoListener(this);
    }

    /**
     * Stops the write, confirm and timeout modules but leaves the parse center and the bus
     * subscriptions in place. release additionally detaches this manager from the bus and releases
     * all four sub-modules.
     */
    public void stop(){
        if(mWriteMsgTaskManager!= null){
            mWriteMsgTaskManager.stop();
        }
        if(mConfirmMsgTaskManager != null){
            mConfirmMsgTaskManager.stop();
        }
        if(mMsgTimeoutMonitor!= null){
            mMsgTimeoutMonitor.stop();
        }
    }

    public void  release(){
        if(mInnerEventBus != null) {
            mInnerEventBus.removeGetTaskTimeOutListener(this);
            mInnerEventBus.removeReceivePushMessageListener(this);
            mInnerEventBus.unRegisterSendMsgToConnListener(this);
            mInnerEventBus.unRegisterIMErrInfoListener(this);
        }
        if(mWriteMsgTaskManager!= null){
            mWriteMsgTaskManager.release();
        }
        if(mConfirmMsgTaskManager != null){
            mConfirmMsgTaskManager.release();
        }
        if(mMsgTimeoutMonitor!= null){
            mMsgTimeoutMonitor.release();
        }
        if(mMsgParseDispatchCenter!= null){
            mMsgParseDispatchCenter.release();
        }
    }

    public void addManagerChangeListener(IGetSendRecManagerChangeListener listener) {
        if (listener != null && !mManagerChangeListeners.contains(listener)) {
            mManagerChangeListeners.add(listener);
        }
    }

    public void removeManagerChangeListener(IGetSendRecManagerChangeListener listener) {
        mManagerChangeListeners.remove(listener);
    }

    /**
     * 向im 长连接发送im消息
     * @param msgUniqueId 消息的唯一标识；
     * @param pbReqMsg 任何的请求消息
     * @param needConfirm 该条消息是否需要被确认
     * @param sendMessageCallback 发送回调；可为空；
     */
    @Override
    public void sendImRequestMessage(long msgUniqueId, Message pbReqMsg, boolean needConfirm, ISendMessageCallback sendMessageCallback) {
        // pbReqMsg must not be null, because it is logged and its class name is passed to the
        // convertor before any check.
        ImLogUtil.logSend(mConnectionName, "s1. Convert Sendmsg To Task !MsgUniqueId=" +msgUniqueId+", PbMsg Detail:"+pbReqMsg.toString());
        ImSendMsgTask sendMsgTask = mMsgToTaskConvertor.convertMsgToTask(msgUniqueId, pbReqMsg, needConfirm, pbReqMsg.getClass().getName(), sendMessageCallback);
        // A null task from the convertor ends the send here. The callback, if any, gets onFail
        // with code 10013, and nothing reaches the write-task manager.
        if (sendMsgTask == null) {
            if(sendMessageCallback != null) {
                sendMessageCallback.onFail(msgUniqueId, 10013, "Can't Product SendTask!");
            }
            ImLogUtil.logSend(mConnectionName, "s1. Convert Sendmsg To Task Failed!MsgUniqueId="+msgUniqueId);
            return;
        }
        mWriteMsgTaskManager.onGetNewImSendMsg(sendMsgTask);
    }



    /**
     * 对一个 收到的 byte message 进行解析；
     */
    @Override
    public void onReceiveByteMsg(ByteDataMessage byteDataMessage) {
        mMsgParseDispatchCenter.onGetNewByteMsgFromConn(byteDataMessage);
    }

    /**
     * im 连接状态改变；
     */
    public void onConnStateChanged(int connChangeState, String errMsg) {
        // Repeated states are dropped, so the bus only sees transitions. For example, calls with
        // 2, 2, 3 forward only 2 and 3.
        if (mConnState == connChangeState) {
            return;
        }
        mConnState = connChangeState;
        mInnerEventBus.changeImConnState(connChangeState, errMsg);
    }

    /**
     * 获取到 写任务 超时
     */
    @Override
    public void onGetTaskTimeOut(long msgUniqueID) {
        // The message id is not passed on, so listeners learn only that some send timed out.
        for (IGetSendRecManagerChangeListener listener : mManagerChangeListeners) {
            listener.onGetSendTimeOut();
        }
    }


    /**
     * 写任务 发送 IM 字节消息到外部 长连接的写逻辑；
     */
    @Override
    public void onSendmsgToConn(Message byteDataMessage, SendDataMsgWrapper.IWriteByteMsgCallback sendCallback) {
        // Each listener receives the same message and write callback. With no listener registered,
        // this method writes the message nowhere and does not invoke the callback.
        for (IGetSendRecManagerChangeListener listener : mManagerChangeListeners) {
            listener.onGetWriteByteMsgToConn(byteDataMessage, sendCallback);
        }
    }

    /**
     * im 接收到了一个 push 消息；
     */
    @Override
    public void onReceivePushMessage(Message pushResponse, String isPullMsgData) {
        // isPullMsgData is forwarded unchanged as the string it arrived as.
        for (IGetSendRecManagerChangeListener listener : mManagerChangeListeners) {
            listener.onReceivePushMessage(pushResponse,isPullMsgData);
        }
    }

    /**
     * 上报 IM 核心错误信息
     */
    @Override
    public void onUploadIMCoreErrInfo(IMErrUploadInfo errInfo) {
        // Error and performance reports raised by the sub-modules over the bus reach callers only
        // through these listener hooks.
        for (IGetSendRecManagerChangeListener listener : mManagerChangeListeners) {
            listener.onUploadIMCoreErrInfo(errInfo);
        }
    }

    /**
     * 对性能节点进行上报；
     */
    @Override
    public void onUploadIMNetApmInfo(ImNetApmInfo info) {
        for (IGetSendRecManagerChangeListener listener : mManagerChangeListeners) {
            listener.onUploadIMNetApmInfo(info);
        }
    }

}
