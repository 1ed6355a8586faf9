/*
 * Ties one named IM connection to two sub-managers: a socket manager that builds and holds the
 * link, and a send/receive manager that sends requests and notifies and hands back their replies.
 * initConnection must run before connect or any send; until then those calls fail with code 10001,
 * and status getters return 0, false or null. The object registers itself as change listener on
 * both managers and relays between them: status changes and received byte messages go to the
 * send/receive manager, while write requests and send timeouts go to the socket manager. Status
 * changes, link breaks and push messages fan out to registered connection listeners, and core
 * error info and APM samples fan out to error-upload listeners.
 */
package com.ximalaya.ting.android.im.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.constants.ImConnectionState;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.interf.connect.IBuildConnectionResultCallback;
import com.ximalaya.ting.android.im.base.interf.connect.ISendMessageCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IConnectionListener;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSendRecManagerChangeListener;
import com.ximalaya.ting.android.im.base.interf.listener.IGetSocketManagerChangeListener;
import com.ximalaya.ting.android.im.base.interf.listener.IIMErrUploadListener;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;
import com.ximalaya.ting.android.im.base.model.HostAddress;
import com.ximalaya.ting.android.im.base.model.IMCoreParams;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.model.SendDataMsgWrapper;
import com.ximalaya.ting.android.im.base.model.apm.ImNetApmInfo;
import com.ximalaya.ting.android.im.base.model.errinfo.IMErrUploadInfo;
import com.ximalaya.ting.android.im.base.sendrecmanage.IImSendRecManager;
import com.ximalaya.ting.android.im.base.sendrecmanage.ImSendRecManager;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.sendrecmanage.joinprocess.BaseJoinMsgHandler;
import com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting.BaseMsgToTaskConvertor;
import com.ximalaya.ting.android.im.base.socketmanage.ISocketConnManager;
import com.ximalaya.ting.android.im.base.socketmanage.SocketConnManager;
import com.ximalaya.ting.android.im.base.socketmanage.infostore.ImConnectionInfoStore;
import com.ximalaya.ting.android.im.base.utils.apm.ImApmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 这个类是代表的是im链接的载体实体 ，对外暴露使用im功能的绝大多数接口，用于im的链接建立、链接状态监听，
 * 消息发送等功能。
 */
public class XmIMConnection implements IXmBaseConnection, IGetSendRecManagerChangeListener, IGetSocketManagerChangeListener {

    /**
     * Copy-on-write list, so each fan-out loop walks a snapshot and a listener may register or
     * unregister while being called.
     */
    private List<IConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();

    private String mConnectionName;

    /**
     * Error-upload listeners, kept free of nulls and duplicates by registerConnErrUploadListener
     * and read by the two upload fan-out methods.
     */
    private List<IIMErrUploadListener> mConnectionErrUploadListeners = new ArrayList<>();

    private ISocketConnManager mSocketConnManager;

    private IImSendRecManager mImSendRecManager;

    /**
     * Set only by IMConnectionBuilder; an instance made with the public constructor alone keeps
     * null here and passes null to SocketConnManager.newInstance.
     */
    private IMCoreParams mConnParams;

    /**
     * Makes a second closeConnection return at once while a stop is still running; volatile so the
     * flag is seen across threads.
     */
    private volatile boolean isStopping = false;

    /**
     * im核心连接状态
     */
    private IMConnectionStatus mConnStatus = IMConnectionStatus.IM_IDLE;

    /**
     * Leaves mConnParams null; use IMConnectionBuilder to get heartbeat settings.
     */
    public XmIMConnection(String connectionName) {
        this.mConnectionName = connectionName;
    }

    /**
     * Collects a name and two heartbeat intervals, then creates the connection together with its
     * core params.
     */
    public static class IMConnectionBuilder {

        private String imConnName;

        /**
         * Stays 0 unless set; buid copies only values above 0, so 0 or a negative value keeps the
         * IMCoreParams default.
         */
        private int hbFrontCheckInterval;

        private int hbBackCheckInterval;

        public IMConnectionBuilder setName(@NonNull String imConnName) {
            this.imConnName = imConnName;
            return this;
        }

        public IMConnectionBuilder setHeartBeatBackTime(int hbBackCheckInterval) {
            this.hbBackCheckInterval = hbBackCheckInterval;
            return this;
        }

        public IMConnectionBuilder setHeartBeatFrontTime(int hbFrontCheckInterval) {
            this.hbFrontCheckInterval = hbFrontCheckInterval;
            return this;
        }

        /**
         * 创建 XmIMConnection 实例的方法
         */
        public XmIMConnection buid() {
            XmIMConnection imConnection = new XmIMConnection(imConnName);
            IMCoreParams IMCoreParams = new IMCoreParams();
            if (hbBackCheckInterval > 0) {
                IMCoreParams.mHbBackInterval = hbBackCheckInterval;
            }
            if (hbFrontCheckInterval > 0) {
                IMCoreParams.mHbFrontInterval = hbFrontCheckInterval;
            }
            imConnection.mConnParams = IMCoreParams;
            return imConnection;
        }
    }

    /**
     * 基于给定的参数 初始化im链接
     *
     * @param context             上下文参数
     * @param imMsgAdapter        im实体数据转换接口 实体和二进制之间 都和其关联
     * @param msgToTaskConvertor  业务侧自定义线程池时需要实现的接口
     * @param joinMsgHandler      加入响应流程时 对应的监听类
     */
    @Override
    public void initConnection(@NonNull Context context,
                               @NonNull BaseImMessageAdapter imMsgAdapter,
                               @NonNull BaseMsgToTaskConvertor msgToTaskConvertor,
                               @NonNull BaseJoinMsgHandler joinMsgHandler) {
        // The socket manager receives the join handler and the heartbeat params; the send/receive
        // manager below receives the message adapter and task convertor. Both share the connection
        // name.
        this.mSocketConnManager = SocketConnManager.newInstance(
                context,
                joinMsgHandler,
                mConnectionName,
                mConnParams);
        this.mImSendRecManager = ImSendRecManager.newInstance(
                context,
                imMsgAdapter,
                msgToTaskConvertor,
                mConnectionName
        );
        // Must follow creation of both managers, since registration skips any manager that is
        // still null.
        registerSubManagerListeners();
    }


    /**
     * Makes this object the relay for callbacks from both managers.
     */
    private void registerSubManagerListeners() {
        if (mSocketConnManager != null) {
            mSocketConnManager.addManagerChangeListener(this);
        }
        if (mImSendRecManager != null) {
            mImSendRecManager.addManagerChangeListener(this);
        }
    }

    private void unRegisterSubManagerListeners() {
        if (mSocketConnManager != null) {
            mSocketConnManager.removeManagerChangeListener(this);
        }
        if (mImSendRecManager != null) {
            mImSendRecManager.removeManagerChangeListener(this);
        }
    }

    /**
     * 释放掉 im链接资源
     */
    @Override
    public void release() {
        unRegisterSubManagerListeners();
        if (mConnectionListeners != null) {
            mConnectionListeners.clear();
        }
        if (mSocketConnManager != null) {
            mSocketConnManager.release();
        }
        if (mImSendRecManager != null) {
            mImSendRecManager.release();
        }

        if (mConnectionErrUploadListeners != null) {
            mConnectionErrUploadListeners.clear();
        }
    }

    /**
     * 使用方主动关闭 即时通讯连接
     */
    @Override
    public void closeConnection() {
        // Drops a concurrent close while one is in progress; the flag is cleared once both stops
        // return.
        if (isStopping) {
            return;
        }
        isStopping = true;
        if (mSocketConnManager != null) {
            mSocketConnManager.stop();
        }
        if (mImSendRecManager != null) {
            mImSendRecManager.stop();
        }
        isStopping = false;
    }

    /**
     * 获取建立im链接实例时指定的名字
     */
    @Override
    public String getConnectionName() {
        return mConnectionName;
    }

    @Override
    public void connect(final ImConnectionInputConfig connectionInputConfig,
                        final boolean isFront,
                        final IBuildConnectionResultCallback callback) {
        // Before initConnection there is no socket manager, so the caller gets 10001 and nothing
        // is built.
        if (mSocketConnManager == null) {
            if (callback != null) {
                callback.onFail(10001, "IMConnection Init Fail!");
            }
            return;
        }
        // The wrapper only adds a null check, so the caller may pass a null callback.
        mSocketConnManager.buildConnection(connectionInputConfig, isFront, new IBuildConnectionResultCallback() {

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onFail(int errcode, String message) {
                if (callback != null) {
                    callback.onFail(errcode, message);
                }
            }
        });
    }

    /**
     * Returns null before initConnection or when the socket manager has no info store.
     */
    private ImConnectionInfoStore getIMConnConfig() {
        ImConnectionInfoStore infoStore = null;
        if (mSocketConnManager != null) {
            infoStore = mSocketConnManager.getIMConnDataStore();
        }
        return infoStore;
    }

    /**
     * The third argument true marks this as a request that expects a reply message of type K.
     */
    @Override
    public <T extends Message, K extends Message> void sendIMRequest(final long token,
                                                                     final T requestMessage,
                                                                     final IRequestResultCallBack<K> callBack) {
        if (mImSendRecManager == null) {
            if (callBack != null) {
                callBack.onFail(10001, "IMConnection Init Fail!");
            }
            return;
        }
        // The APM record gets host, port and start time only when an info store exists; otherwise
        // those fields stay unset while the end time is still stamped.
        final ImNetApmInfo imNetApmInfo = new ImNetApmInfo("process_send");
        if (getIMConnConfig() != null) {
            imNetApmInfo.currentHost = getIMConnConfig().getCurrentHost();
            imNetApmInfo.currentPort = getIMConnConfig().getCurrentPort();
            imNetApmInfo.sendStartTime = System.currentTimeMillis();
        }
        // The reply is accepted only when its token matches the one sent. Example: send with token
        // 42, a success carrying 42 reaches onSuccess, while one carrying 43 is turned into
        // failure 10017.
        mImSendRecManager.sendImRequestMessage(token, requestMessage, true, new ISendMessageCallback<K>() {
            @Override
            public void onSuccess(long requestToken, K responseMessage, int requestCode) {
                if (requestToken == token) {
                    if (callBack != null) {
                        callBack.onSuccess(responseMessage);
                    }
                    // End time is stamped on every matched reply; isSuccess and the upload happen
                    // only when ImApmUtil samples this record.
                    imNetApmInfo.sendEndTime = System.currentTimeMillis();
                    // apm采样上报
                    if (ImApmUtil.isAbleToUploadApm(imNetApmInfo)) {
                        imNetApmInfo.isSuccess = true;
                        onUploadIMNetApmInfo(imNetApmInfo);
                    }
                    return;
                }
                if (callBack != null) {
                    callBack.onFail(10017, "IMConnection Init Fail!");
                }
            }

            @Override
            public void onFail(long requestToken, int failCode, String failResult) {
                if (callBack != null) {
                    callBack.onFail(failCode, failResult);
                }
                imNetApmInfo.sendEndTime = System.currentTimeMillis();
                // apm采样上报
                if (ImApmUtil.isAbleToUploadApm(imNetApmInfo)) {
                    imNetApmInfo.isSuccess = false;
                    // The raw send failure code is mapped to an APM result code before upload,
                    // while the caller still gets the raw failCode.
                    imNetApmInfo.errCode = ImApmUtil.convertSendImErrToResCode(failCode);
                    imNetApmInfo.errMessage = failResult;
                    onUploadIMNetApmInfo(imNetApmInfo);
                }
            }
        });
    }

    /**
     * Sends with the expect-reply flag false; success reports only true to the caller, and no APM
     * record is made.
     */
    @Override
    public <T extends Message> void sendIMNotify(final long token, T requestMessage, final IRequestResultCallBack<Boolean> callBack) {
        if (mImSendRecManager == null) {
            if (callBack != null) {
                callBack.onFail(10001, "IMConnection Init Fail!");
            }
            return;
        }
        mImSendRecManager.sendImRequestMessage(token, requestMessage, false, new ISendMessageCallback<Message>() {
            @Override
            public void onSuccess(long requestToken, Message responseMessage, int rspCode) {
                if (requestToken == token) {
                    if (callBack != null) {
                        callBack.onSuccess(true);
                    }
                    return;
                }
                if (callBack != null) {
                    callBack.onFail(10017, "IMConnection Init Fail!");
                }
            }

            @Override
            public void onFail(long requestToken, int failCode, String failResult) {
                if (callBack != null) {
                    callBack.onFail(failCode, failResult);
                }
            }
        });
    }

    /**
     * 注册im连接监听，接受im链接状态变化，推送消息
     */
    @Override
    public void registerConnListener(IConnectionListener connectionListener) {
        // Adding the same listener twice has no effect.
        if (mConnectionListeners != null) {
            if (!mConnectionListeners.contains(connectionListener)) {
                mConnectionListeners.add(connectionListener);
            }
        }
    }

    /**
     * 取消之前 注册的im连接监听
     */
    @Override
    public void unRegisterConnListener(IConnectionListener connectionListener) {
        if (mConnectionListeners != null) {
            mConnectionListeners.remove(connectionListener);
        }
    }

    /**
     * 获取当前连接的连接状态码，未初始化时返回0
     */
    @Override
    public int getConnectionStatus() {
        if (mSocketConnManager == null) {
            return 0;
        }
        return mSocketConnManager.getCurrentStatus();
    }

    /**
     * 获取当前连接状态，获取的连接状态为枚举值
     *
     * @return 连接状态，具体可参考 {@link IMConnectionStatus} 这里定的状态 枚举类型
     */
    @Override
    public IMConnectionStatus getCurrentIMConnStatus() {
        return ImConnectionState.getEnumByStatusCode(getConnectionStatus());
    }

    /**
     * Before initConnection this does nothing.
     */
    @Override
    public void changeConnFrontOrBack(boolean isFront) {
        if (mSocketConnManager != null) {
            mSocketConnManager.onConnFrontOrBackChange(isFront);
        }
    }

    /**
     * Reports false before initConnection.
     */
    @Override
    public boolean isConnectionFront() {
        if (mSocketConnManager != null) {
            return mSocketConnManager.isConnectionFront();
        }
        return false;
    }

    /**
     * 更新im链接相关配置
     */
    @Override
    public void updateConfig(ImConnectionInputConfig inputConfig) {
        if (mSocketConnManager != null) {
            mSocketConnManager.updateConfig(inputConfig);
        }
    }

    /**
     * 返回上一次链接成功的地址
     */
    @Override
    public HostAddress getLastSuccessHost() {
        if (mSocketConnManager != null) {
            ImConnectionInfoStore store = mSocketConnManager.getIMConnDataStore();
            if (store != null) {
                return store.getLastSuccessIpHost();
            }
        }
        return null;
    }

    /**
     * 注册im错误回调监听
     */
    @Override
    public void registerConnErrUploadListener(IIMErrUploadListener imErrorsListener) {
        // Null or duplicate listeners are ignored.
        if (imErrorsListener != null) {
            if (!mConnectionErrUploadListeners.contains(imErrorsListener)) {
                mConnectionErrUploadListeners.add(imErrorsListener);
            }
        }
    }

    /**
     * 取消之前注册的im错误回调监听，视需求使用
     */
    @Override
    public void unRegisterConnErrUploadListener(IIMErrUploadListener imErrorsListener) {
        mConnectionErrUploadListeners.remove(imErrorsListener);
    }

    /**
     * Every code goes to the send/receive manager, but listeners hear only when the mapped enum
     * differs from mConnStatus. Example: two codes that map to the same enum notify once.
     * mConnStatus is updated even when no listener is registered.
     */
    @Override
    public void onConnStatusChanged(int statusCode, String statusMessage) {
        if (mImSendRecManager != null) {
            mImSendRecManager.onConnStateChanged(statusCode, statusMessage);
        }
        IMConnectionStatus status = ImConnectionState.getEnumByStatusCode(statusCode);
        if (mConnStatus != status) {
            mConnStatus = status;
            if (mConnectionListeners == null || mConnectionListeners.isEmpty()) {
                return;
            }
            for (IConnectionListener connectionListener : mConnectionListeners) {
                connectionListener.onConnectionStatusChange(status, statusMessage);
            }
        }
    }


    /**
     * Byte messages from the link are handed to the send/receive manager for decoding.
     */
    @Override
    public void onReceiveByteMsg(ByteDataMessage byteDataMsg) {
        if (mImSendRecManager != null) {
            mImSendRecManager.onReceiveByteMsg(byteDataMsg);
        }
    }

    /**
     * Breaks are passed to listeners on every call, with no deduplication against earlier breaks.
     */
    @Override
    public void onCatchIMConnectionBreak(int type,
                                         final boolean isBeKickOff,
                                         final String breakReason) {
        if (mConnectionListeners == null || mConnectionListeners.isEmpty()) {
            return;
        }
        for (IConnectionListener connectionListener : mConnectionListeners) {
            connectionListener.onCatchIMConnectionBreak(type, isBeKickOff, breakReason);
        }
    }

    /**
     * Send timeouts are reported to the socket manager.
     */
    @Override
    public void onGetSendTimeOut() {
        if (mSocketConnManager != null) {
            mSocketConnManager.onGetSendTimeOut();
        }
    }

    /**
     * Outgoing messages are written to the link by the socket manager, which reports back through
     * the callback.
     */
    @Override
    public void onGetWriteByteMsgToConn(Message message, SendDataMsgWrapper.IWriteByteMsgCallback callback) {
        if (mSocketConnManager != null) {
            mSocketConnManager.onGetWriteByteMsgToConn(message, callback);
        }
    }

    /**
     * Each push goes to every connection listener with its transaction id.
     */
    @Override
    public void onReceivePushMessage(Message message, String txId) {
        if (mConnectionListeners == null || mConnectionListeners.isEmpty()) {
            return;
        }
        for (IConnectionListener connectionListener : mConnectionListeners) {
            connectionListener.onReceiveMessages(message, txId);
        }
    }


    /**
     * Core error info is passed to every error-upload listener; with none registered it is
     * dropped.
     */
    @Override
    public void onUploadIMCoreErrInfo(IMErrUploadInfo imErrUploadInfo) {
        if (mConnectionErrUploadListeners.isEmpty()) {
            return;
        }
        for (IIMErrUploadListener imErrUploadListener : mConnectionErrUploadListeners) {
            imErrUploadListener.onUploadIMCoreErrInfo(imErrUploadInfo);
        }
    }

    /**
     * Also called by sendIMRequest for sampled request timings, so these listeners get both
     * sub-manager reports and per-request APM records.
     */
    @Override
    public void onUploadIMNetApmInfo(ImNetApmInfo imNetApmInfo) {
        if (mConnectionErrUploadListeners.isEmpty()) {
            return;
        }
        for (IIMErrUploadListener imErrUploadListener : mConnectionErrUploadListeners) {
            imErrUploadListener.onUploadIMNetApmInfo(imNetApmInfo);
        }
    }
}
