/*
 * Manages a chat room session over two IM connections: a control connection that carries outgoing
 * requests and notifies, and a push connection. Both feed received messages and status changes
 * into one shared listener set. A login starts in setConnectCallback, which stamps the attempt
 * with the current time and fetches server lists and room data over HTTP. connectAll then joins
 * both connections in parallel and reports one combined result once both finish. Each asynchronous
 * callback carries that stamp and is dropped by isStale when a newer login, a reset or a close has
 * happened meanwhile, so setJoinData must be called before logging in or leaving.
 */
package com.ximalaya.ting.android.liveim.lib;

import RM.XChat.ChatMsg;
import RM.XChat.RoomLeaveReq;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.IXmBaseConnection;
import com.ximalaya.ting.android.im.base.XmIMConnection;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.http.base.IDataCallBack;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.interf.connect.IBuildConnectionResultCallback;
import com.ximalaya.ting.android.im.base.interf.listener.IConnectionListener;
import com.ximalaya.ting.android.im.base.model.ImConnectionInputConfig;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.utils.XChatNetUtils;
import com.ximalaya.ting.android.im.base.utils.base.ImBaseUtils;
import com.ximalaya.ting.android.liveim.chatroom.convert.MessageAdapterRegistry;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.callback.ChatRoomMessageCallback;
import com.ximalaya.ting.android.liveim.lib.connect.ChatRoomConnectionCallbacks;
import com.ximalaya.ting.android.liveim.lib.handler.ChatRoomMessageHandler;
import com.ximalaya.ting.android.liveim.lib.http.ChatRoomHttpRequests;
import com.ximalaya.ting.android.liveim.lib.model.ChatRoomLoginInfo;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatRoomConnection implements ImLiveConnectionApi
{

    public static final String TAG = "com.ximalaya.ting.android.liveim.lib.b";

    /**
     * Shared by both connection listeners; because it is a HashSet, adding the same listener twice
     * registers it once.
     */
    protected ChatRoomListeners mListeners = new ChatRoomListeners();
    protected Context mContext;

    /**
     * Start time in milliseconds of the current login attempt, used as its identity; 0 means no
     * attempt is active, and every pending callback compares its captured copy against this value.
     */
    protected long mLoginStartTime;
    /**
     * Set by setConnectCallback and cleared when connectAll or requestLogin settles, and also by
     * resetLoginState and closeConnection; isLoggingIn exposes it.
     */
    private boolean mIsLogining;

    private IXmBaseConnection mControlConnection; // 信控connection
    private IXmBaseConnection mPushConnection; //push connection

    /**
     * Filled by requestLogin, or lazily by joinRoom and joinPush; while a list is non-empty, the
     * matching join reuses it and skips the HTTP fetch.
     */
    protected List<ChatRoomLoginInfo.ConnectCsInfo> mControlCsInfos; //信控服务器列表
    protected List<ChatRoomLoginInfo.ConnectCsInfo> mPushCsInfos; //push服务器列表

    /**
     * Session input data; requestLogin overwrites userId, chatId and timestamp from the server
     * reply, and closeConnection sets it to null, which makes isStale true for every pending
     * callback and mutes status reports.
     */
    protected ImJoinChatRoomData joinChatRoomData;

    private ChatRoomLoginInfo mChatRoomLoginInfo;

    /**
     * Latest status from each connection, combined by ImRequestBuilder.resolveStatus;
     * mlastReportedStatus holds the last combined value sent to listeners, so a repeat of the same
     * combined value is not sent again.
     */
    private IMConnectionStatus mControlConnectionStatus = IMConnectionStatus.IM_IDLE;
    private IMConnectionStatus mPushConnectionStatus = IMConnectionStatus.IM_IDLE;
    private IMConnectionStatus mlastReportedStatus = IMConnectionStatus.IM_IDLE;

    private MessageAdapterRegistry mMessageAdapterRegistry;

    /**
     * Both connections share one adapter registry, so adapters set later through
     * setMsgParseAdapters apply to control and push alike; listeners are registered only after
     * both connections are initialised.
     */
    protected ChatRoomConnection(Context context)
    {
        mContext = context;
        mControlConnection = new XmIMConnection("IM_ChatRoom_Control_Connection");
        mPushConnection = new XmIMConnection("IM_ChatRoom_Push_Connection");
        mMessageAdapterRegistry = new MessageAdapterRegistry();

        setupConnection(mControlConnection);
        setupConnection(mPushConnection);

        mPushConnection.registerConnListener(mPushConnListener);
        mControlConnection.registerConnListener(mControlConnListener);
    }

    /**
     * Example: a login at 1000 sets mLoginStartTime to 1000, and a second login at 2000 replaces
     * it, so callbacks still carrying 1000 return early; after resetLoginState (value 0) or
     * closeConnection (null join data), every opTime is stale.
     */
    protected boolean isStale(long opTime) {
        return mLoginStartTime <= 0 || mLoginStartTime != opTime || joinChatRoomData == null;
    }

    /**
     * Records control status changes and merges them with the last push status, so listeners see
     * one combined status per room rather than one per connection.
     */
    private IConnectionListener mControlConnListener = new IConnectionListener() {
        @Override
        public void onConnectionStatusChange(IMConnectionStatus status, String message) {
            LogUtil.info(TAG, "mControlConn state " + status);
            // Status changes that arrive with no join data are dropped and are not stored, so
            // mControlConnectionStatus keeps its older value until a session exists.
            if (joinChatRoomData == null) {
                return;
            }

            mControlConnectionStatus = status;
            IMConnectionStatus finalStatus = ImRequestBuilder.resolveStatus(mPushConnectionStatus, mControlConnectionStatus);
            // Both listeners share mlastReportedStatus, so a change on either connection that
            // leaves the combined value unchanged produces no notification.
            if (mlastReportedStatus == finalStatus) {
                return;
            }
            mlastReportedStatus = finalStatus;
            mListeners.notifyLoginStatus(joinChatRoomData.chatId, mlastReportedStatus, message);
        }

        @Override
        public void onCatchIMConnectionBreak(int type, boolean isNeedReLogin, String reason) {
            // Passes the break to the overridable hook; the reason string is not forwarded.
            onControlConnectionBreak(type, isNeedReLogin, type);
        }

        @Override
        public void onRequestNewLogin() {

        }

        @Override
        public void onReceiveMessages(Message message, String messageName) {
            // Messages from either connection reach the same listeners, with nothing to tell which
            // connection delivered them.
            mListeners.notifyMessage(message, messageName);
        }
    };

    /**
     * Mirrors the control listener, but writes mPushConnectionStatus and calls the push break
     * hook.
     */
    private IConnectionListener mPushConnListener = new IConnectionListener() {
        @Override
        public void onConnectionStatusChange(IMConnectionStatus status, String message) {
            LogUtil.info(TAG, "mPushConn state " + status);
            if (joinChatRoomData == null) {
                return;
            }

            mPushConnectionStatus = status;
            IMConnectionStatus finalStatus = ImRequestBuilder.resolveStatus(mPushConnectionStatus, mControlConnectionStatus);
            if (mlastReportedStatus == finalStatus) {
                return;
            }
            mlastReportedStatus = finalStatus;
            mListeners.notifyLoginStatus(joinChatRoomData.chatId, mlastReportedStatus, message);
        }

        @Override
        public void onCatchIMConnectionBreak(int type, boolean isNeedReLogin, String reason) {
            onPushConnectionBreak(type, isNeedReLogin, type);
        }

        @Override
        public void onRequestNewLogin() {

        }

        @Override
        public void onReceiveMessages(Message message, String messageName) {
            mListeners.notifyMessage(message, messageName);
        }
    };

    /**
     * Each connection gets its own callbacks and message handler instance but the shared adapter
     * registry.
     */
    private void setupConnection(IXmBaseConnection connection)
    {
        ChatRoomConnectionCallbacks cb = new ChatRoomConnectionCallbacks();
        ChatRoomMessageHandler handler = new ChatRoomMessageHandler();
        connection.initConnection(mContext, mMessageAdapterRegistry, cb, handler);
    }

    /**
     * Hook for subclasses, called when the push connection breaks.
     */
    protected void onPushConnectionBreak(int i, boolean b, int i1) {

    }

    /**
     * Hook for subclasses, called when the control connection breaks.
     */
    protected void onControlConnectionBreak(int i, boolean b, int i1) {

    }

    @Override
    public void addConnectionListener(ImLiveConnectionApi.ConnectionListener connlistener) {
        mListeners.add(connlistener);
    }

    @Override
    public void removeConnectionListener(ImLiveConnectionApi.ConnectionListener connlistener) {
        mListeners.remove(connlistener);
    }

    /**
     * Fans events out to every registered listener in HashSet order, which is unspecified; a
     * listener must not add or remove listeners from inside a callback, since HashSet iteration is
     * fail-fast.
     */
    public class ChatRoomListeners extends HashSet<ImLiveConnectionApi.ConnectionListener> {
        void notifyLoginStatus(long chatId, IMConnectionStatus status, String statusStr) {
            for (ImLiveConnectionApi.ConnectionListener listener : this) {
                listener.onLoginStatusChanged(chatId, status, statusStr);
            }
        }

        void notifyMessage(Message msg, String messageName) {
            for (ImLiveConnectionApi.ConnectionListener listener : this) {
                listener.handleGetNewChatRoomMsg(msg, messageName);
            }
        }

        void notifyLoginFail() {
            for (ImLiveConnectionApi.ConnectionListener listener : this) {
                listener.onLoginFail();
            }
        }
    }

    /**
     * Setting the start time to 0 invalidates every in-flight callback through isStale.
     */
    protected void resetLoginState() {
        mLoginStartTime = 0;
        mIsLogining = false;
    }

    /**
     * Unlike closeConnection, this keeps joinChatRoomData and the cached server lists; only the
     * connections and the login stamp are released.
     */
    @Override
    public void release()
    {
        if (mControlConnection != null) {
            mControlConnection.release();
        }
        if (mPushConnection != null) {
            mPushConnection.release();
        }
        resetLoginState();
    }

    @Override
    public void setJoinData(ImJoinChatRoomData d) {
        joinChatRoomData = d;
    }

    /**
     * Joins the control connection, using cached control servers when present and otherwise
     * fetching them first; without join data it fails at once with 1001.
     */
    protected void joinRoom(long opTime, final ChatRoomMessageCallback clientcb) {
        if (joinChatRoomData == null) {
            if (clientcb != null) {
                clientcb.onFail(1001, "No Logined UserInfo!");
            }
            return;
        }
        boolean needRequestLogin = (mControlCsInfos == null || mControlCsInfos.isEmpty());
        if (!needRequestLogin) {
            connectControl(opTime, joinChatRoomData, mControlCsInfos, clientcb);
            return;
        }
        // Fetch path; only the control list and timestamp are stored here, and the push list is
        // left for joinPush.
        requestLoginInfo(joinChatRoomData, new IRequestResultCallBack<ChatRoomLoginInfo>() {
            @Override
            public void onSuccess(ChatRoomLoginInfo chatRoomLoginInfo) {
                // A stale reply returns without calling clientcb, so the caller gets no result for
                // a superseded attempt.
                if (isStale(opTime)) return;
                if (chatRoomLoginInfo == null || joinChatRoomData == null) {
                    if (clientcb != null) {
                        clientcb.onFail(-1, "Http Unknown Failure");
                    }
                    return;
                }
                mControlCsInfos = chatRoomLoginInfo.controlCsInfo;
                joinChatRoomData.timestamp = chatRoomLoginInfo.timeStamp;
                connectControl(opTime, joinChatRoomData, mControlCsInfos, clientcb);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isStale(opTime)) return;
                if (clientcb != null) {
                    clientcb.onFail(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Sends appId, roomId and userId as strings plus a fixed clientType; a reply passes on only
     * when isLoginInfoValid accepts it, otherwise the callback gets code 1003.
     */
    protected void requestLoginInfo(ImJoinChatRoomData roomData, final IRequestResultCallBack<ChatRoomLoginInfo> callback)
    { // 请求聊天室相关配置信息
        Map<String, String> loginInputParams = new HashMap<>(4);
        loginInputParams.put("appId", roomData.appId + "");
        loginInputParams.put("roomId", roomData.roomId + "");
        loginInputParams.put("userId", roomData.userId + "");
        loginInputParams.put("clientType", "android");

        LogUtil.info("xm_live", "requestLoginInputParams " + loginInputParams);
        ChatRoomHttpRequests.getChatRoomLoginInfo(loginInputParams, new IDataCallBack<ChatRoomLoginInfo>() {

            @Override
            public void onSuccess(ChatRoomLoginInfo chatRoomLoginInputParams) {
                // The raw reply is stored even when it later fails validation.
                mChatRoomLoginInfo = chatRoomLoginInputParams;
                logDebug("getChatRoomLoginInfo onSuccess " + chatRoomLoginInputParams);
                if (isLoginInfoValid(chatRoomLoginInputParams)) {
                    if (callback != null) callback.onSuccess(chatRoomLoginInputParams);
                } else {
                    String err = ImDevEnvironment.isDebug ? "" : "";
                    if (callback != null) {
                        callback.onFail(1003, err);
                    }
                    logDebug("getChatRoomLoginInfo onSuccess but," + err);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) callback.onFail(errCode, errMsg);
                logDebug("getChatRoomLoginInfo onError" + errCode + errMsg);
            }
        });
    }

    private void logDebug(String msg) {
        LogUtil.info(TAG, msg);
    }

    /**
     * Requires a non-negative userId and non-empty control and push lists; for example, userId 0
     * with one control server and an empty push list is rejected.
     */
    private boolean isLoginInfoValid(ChatRoomLoginInfo info) {
        return !(info == null || info.userId < 0 || info.controlCsInfo == null ||
                info.controlCsInfo.isEmpty() || info.pushCsInfo == null || info.pushCsInfo.isEmpty());
    }

    /**
     * Builds the connection config from the join data and server list and attaches the join
     * request, then connects; the result is forwarded only if opTime is still current.
     */
    private void connectControl(long opTime, ImJoinChatRoomData joinRoomInputParams
            , List<ChatRoomLoginInfo.ConnectCsInfo> controlCsInfos, final ChatRoomMessageCallback callback) {
        ImConnectionInputConfig controlConfig = ImRequestBuilder.buildConnectionConfig(mContext, joinRoomInputParams, controlCsInfos);
        controlConfig.mJoinRequestMsgBuilder = ImRequestBuilder.buildJoinRequest(mContext, joinRoomInputParams);
        mControlConnection.connect(controlConfig, true, new IBuildConnectionResultCallback() {
            @Override
            public void onSuccess(Message data) {
                if (isStale(opTime)) return;
                if (callback != null) {
                    // Success is reported with an empty list, while connectPush reports null, so a
                    // shared callback must accept both.
                    callback.onSuccess(new ArrayList<ChatMsg>());
                }
                logDebug("mControlConnection.connect onSuccess " + data);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (isStale(opTime)) return;
                if (callback != null) {
                    callback.onFail(errorCode, msg);
                }
                logDebug("mControlConnection.connect onFail " + errorCode + msg);
            }
        });
    }

    /**
     * Runs both joins concurrently and decides the outcome when the second one completes, counted
     * through done; failed records how many of the two failed. Example: push succeeds (done=1),
     * then control fails (done=2, failed=1), so both connections are closed and control's error
     * code is reported. If control fails first and push succeeds second, only push is closed and
     * -1 is reported.
     */
    protected void connectAll(long opTime, final JoinRoomCallback callback) {
        final AtomicInteger done = new AtomicInteger(0);
        final AtomicInteger failed = new AtomicInteger(0);

        // Both joins start back to back without waiting; because requestLogin has already filled
        // both server lists, each normally connects directly without another HTTP fetch.
        joinPush(opTime, new ChatRoomMessageCallback() {
            @Override
            public void onSuccess(List<ChatMsg> data) {
                if (isStale(opTime)) return;
                done.incrementAndGet();
                // Only the second completion acts; the first one just updates the counters.
                if (done.get() == 2) {
                    if (failed.get() == 0) {
                        mIsLogining = false;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // The control side already failed, so only the push connection, which did
                        // connect, is closed before failure is reported.
                        mPushConnection.closeConnection();
                        mIsLogining = false;
                        if (callback != null) {
                            // This path reports -1 with a null message, not the other side's error
                            // code.
                            callback.onFail(-1, null);
                        }
                        notifyLoginFailed();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isStale(opTime)) return;
                done.incrementAndGet();
                failed.incrementAndGet();
                // When this failure is the second completion, both connections are closed whatever
                // the other side did, and this side's code and message are reported.
                if (done.get() == 2) {
                    mPushConnection.closeConnection();
                    mControlConnection.closeConnection();
                    mIsLogining = false;
                    if (callback != null) {
                        callback.onFail(errCode, errMsg);
                    }
                    notifyLoginFailed();
                }
            }
        });

        // Control half of the pair, with the same counting rules as the push half above.
        joinRoom(opTime, new ChatRoomMessageCallback() {
            @Override
            public void onSuccess(List<ChatMsg> data) {
                if (isStale(opTime)) return;
                done.incrementAndGet();
                if (done.get() == 2) {
                    if (failed.get() == 0) {
                        mIsLogining = false;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // The push side already failed, so only the control connection is closed
                        // here.
                        mControlConnection.closeConnection();
                        mIsLogining = false;
                        if (callback != null) {
                            callback.onFail(-1, null);
                        }
                        notifyLoginFailed();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isStale(opTime)) return;
                done.incrementAndGet();
                failed.incrementAndGet();
                if (done.get() == 2) {
                    mPushConnection.closeConnection();
                    mControlConnection.closeConnection();
                    mIsLogining = false;
                    if (callback != null) {
                        callback.onFail(errCode, errMsg);
                    }
                    notifyLoginFailed();
                }
            }
        });
    }

    /**
     * Informs every registered listener through onLoginFail, separately from the JoinRoomCallback
     * passed to the login.
     */
    private void notifyLoginFailed() {
        mListeners.notifyLoginFail();
    }

    /**
     * Push counterpart of joinRoom: it uses cached push servers or fetches them, and only the push
     * list and timestamp are stored on fetch.
     */
    protected void joinPush(long opTime, final ChatRoomMessageCallback clientcb) {
        if (joinChatRoomData == null) {
            if (clientcb != null) {
                clientcb.onFail(
                        1001,
                        ImDevEnvironment.isDebug ? "No Logined UserInfo!" : "");
            }
            return;
        }

        // Once requestLogin has run, the push list is non-empty because isLoginInfoValid rejects
        // empty lists, so this branch connects directly.
        boolean needRequestLogin = (mPushCsInfos == null || mPushCsInfos.isEmpty());
        if (!needRequestLogin) {
            connectPush(opTime, joinChatRoomData, mPushCsInfos, clientcb);
            return;
        }

        requestLoginInfo(joinChatRoomData, new IRequestResultCallBack<ChatRoomLoginInfo>() {
            @Override
            public void onSuccess(ChatRoomLoginInfo chatRoomLoginInputParams) {
                if (isStale(opTime)) return;
                if (chatRoomLoginInputParams == null) {
                    if (clientcb != null) {
                        clientcb.onFail(-1, "Http Unknown Failure");
                    }
                    return;
                }

                mPushCsInfos = chatRoomLoginInputParams.pushCsInfo;
                joinChatRoomData.timestamp = chatRoomLoginInputParams.timeStamp;

                connectPush(opTime, joinChatRoomData, mPushCsInfos, clientcb);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isStale(opTime)) return;
                if (clientcb != null) {
                    clientcb.onFail(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Same sequence as connectControl, applied to the push connection.
     */
    private void connectPush(long opTime, ImJoinChatRoomData joinRoomInputParams
            , List<ChatRoomLoginInfo.ConnectCsInfo> pushCsInfos, final ChatRoomMessageCallback callback) {
        ImConnectionInputConfig pushConfig = ImRequestBuilder.buildConnectionConfig(mContext, joinRoomInputParams, pushCsInfos);
        pushConfig.mJoinRequestMsgBuilder = ImRequestBuilder.buildJoinRequest(mContext, joinRoomInputParams);
        mPushConnection.connect(pushConfig, true, new IBuildConnectionResultCallback() {
            @Override
            public void onSuccess(Message data) {
                if (isStale(opTime)) return;
                if (callback != null) {
                    // Push success carries null rather than a message list.
                    callback.onSuccess(null);
                }
                logDebug("mPushConnection.connect onSuccess " + data);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (isStale(opTime)) return;
                if (callback != null) {
                    callback.onFail(errorCode, msg);
                }
                logDebug("mPushConnection.connect onFail " + errorCode + msg);
            }
        });
    }

    /**
     * True only when both connections report status 2 at the moment of the call.
     */
    @Override
    public boolean isConnected() {
        return mPushConnection != null && mPushConnection.getConnectionStatus() == 2
                && mControlConnection != null && mControlConnection.getConnectionStatus() == 2;
    }

    /**
     * Routes a request by the control connection's current status: statuses 5 and 6 fail
     * immediately with 2002 and 2004, statuses 0 and 7 rejoin the control connection before
     * sending, and any other status sends directly.
     */
    @Override
    public <T extends Message, K extends Message> void sendRequest(final long msgUniqueId, final T msg, final IRequestResultCallBack<K> clientcb) {
        int status = mControlConnection.getConnectionStatus();
        if (status == 5) {
            //归属其他设备登录
            if (clientcb != null) {
                clientcb.onFail(2002,
                        ImDevEnvironment.isDebug ? "Can't SendMsg While Kick out!"
                        : "\u8d26\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55");
            }
            return;
        }

        if (status == 6) {
            //无网络不连接
            if (clientcb != null) {
                clientcb.onFail(2004,
                        ImDevEnvironment.isDebug ? "Can't SendMsg While NoNetWork!"
                        : "");
            }
            return;
        }

        // joinRoom receives the current mLoginStartTime, so its callbacks pass isStale only while
        // that login stamp is non-zero and still current; a stale rejoin returns without invoking
        // clientcb.
        if (status == 0 || status == 7) {
            // 重连control后发送请求
            joinRoom(mLoginStartTime, new ChatRoomMessageCallback() {
                @Override
                public void onSuccess(List<ChatMsg> data) {
                    // The request is sent only after the control rejoin has succeeded; the push
                    // connection is not touched.
                    mControlConnection.sendIMRequest(msgUniqueId, msg, new IRequestResultCallBack<K>() {
                        @Override
                        public void onSuccess(K k) {
                            if (clientcb != null) {
                                clientcb.onSuccess(k);
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            if (clientcb != null) {
                                clientcb.onFail(errCode, errMsg);
                            }
                            logSendFailure("sendIMRequest loginControlConnection Fail! ", msg.toString(), joinChatRoomData, errCode, errMsg);
                        }
                    });
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (clientcb != null) {
                        // After a failed rejoin, status 1 on the control connection maps to 2004,
                        // and any other status maps to 2003.
                        if (mControlConnection.getConnectionStatus() == 1) {
                            clientcb.onFail(2004, "\u6b63\u5728\u8fde\u63a5\u804a\u5929\u5ba4");
                        } else {
                            String errorMsg = ImDevEnvironment.isDebug ? "Can't Connect Control Connection!"
                                    : "";
                            clientcb.onFail(2003, errorMsg);
                        }
                    }
                }
            });
        } else {
            // 已经连接可以发送直接请求
            mControlConnection.sendIMRequest(msgUniqueId, msg, new IRequestResultCallBack<K>() {
                @Override
                public void onSuccess(K k) {
                    if (clientcb != null) {
                        clientcb.onSuccess(k);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (clientcb != null) {
                        clientcb.onFail(errCode, errMsg);
                    }
                    logSendFailure("sendIMRequest Fail! ", msg.toString(), joinChatRoomData, errCode, errMsg);
                }
            });
        }
    }

    /**
     * Follows the same status routing and error codes as sendRequest, but sends with sendIMNotify
     * and turns a null Boolean result into false.
     */
    @Override
    public void sendNotify(final long msgUniqueId, final Message msg, final IRequestResultCallBack<Boolean> clientcb) {
        int status = mControlConnection.getConnectionStatus();
        if (status == 5) {
            //归属其他设备登录
            if (clientcb != null) {
                clientcb.onFail(2002,
                        ImDevEnvironment.isDebug ? "Can't SendMsg While Kick out!"
                        : "\u8d26\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55");
            }
            return;
        }

        if (status == 6) {
            //无网络不连接
            if (clientcb != null) {
                clientcb.onFail(2004,
                        ImDevEnvironment.isDebug ? "Can't SendMsg While NoNetWork!"
                        : "");
            }
            return;
        }

        if (status == 0 || status == 7) {
            // 重连control后发送请求
            joinRoom(mLoginStartTime, new ChatRoomMessageCallback() {
                @Override
                public void onSuccess(List<ChatMsg> data) {
                    mControlConnection.sendIMNotify(msgUniqueId, msg, new IRequestResultCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (clientcb != null) {
                                // A null result becomes false, so clientcb always receives a
                                // primitive value.
                                clientcb.onSuccess(aBoolean == null ? false : aBoolean.booleanValue());
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            if (clientcb != null) {
                                clientcb.onFail(errCode, errMsg);
                            }
                            logSendFailure("sendIMRequest loginControlConnection Fail! ", msg.toString(), joinChatRoomData, errCode, errMsg);
                        }
                    });
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (clientcb != null) {
                        if (mControlConnection.getConnectionStatus() == 1) {
                            clientcb.onFail(2004, "\u6b63\u5728\u8fde\u63a5\u804a\u5929\u5ba4");
                        } else {
                            String errorMsg = ImDevEnvironment.isDebug ? "Can't Connect Control Connection!"
                                    : "";
                            clientcb.onFail(2003, errorMsg);
                        }
                    }
                }
            });
        } else {
            // 已经连接可以发送直接请求
            mControlConnection.sendIMNotify(msgUniqueId, msg, new IRequestResultCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (clientcb != null) {
                        clientcb.onSuccess(aBoolean == null ? false : aBoolean.booleanValue());
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    if (clientcb != null) {
                        clientcb.onFail(errCode, errMsg);
                    }
                    logSendFailure("sendIMRequest Fail! ", msg.toString(), joinChatRoomData, errCode, errMsg);
                }
            });
        }
    }

    /**
     * Assembles a failure description from the head text, the error code, an optional error
     * message, the user and chat ids when join data exists, the message content and the network
     * type; any exception during assembly is caught and printed.
     */
    private void logSendFailure(String head, String msgContent, ImJoinChatRoomData joinChatRoomData, int errCode, String errMsg) {
        try {
            StringBuilder errorLog = new StringBuilder();
            errorLog.append(head);
            errorLog.append(", ").append("ErrCode=").append(errCode);
            if (!TextUtils.isEmpty(errMsg)) {
                errorLog.append(", ").append("ErrMsg=").append(errMsg);
            }

            if (joinChatRoomData != null) {
                errorLog.append(", ").append("userId=").append(joinChatRoomData.userId)
                        .append(", ").append("chatId=").append(joinChatRoomData.chatId);
            }
            errorLog.append(", ").append("MsgContent=").append(msgContent)
                    .append(", ").append("netType=")
                    .append(XChatNetUtils.getNetWorkDetailStr(mContext.getApplicationContext()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing joinChatRoomData makes later status changes ignored and pending callbacks stale;
     * mLoginStartTime and the cached server lists stay as they are.
     */
    @Override
    public void closeConnection() {
        mControlConnection.closeConnection();
        mPushConnection.closeConnection();
        joinChatRoomData = null;
        mIsLogining = false;
    }

    /**
     * Sends a leave notice on the control connection as a notify whose result is ignored; the same
     * fresh unique id serves as both the message id and the request's uniqueId.
     */
    private void sendControlLeave() {
        if (joinChatRoomData == null) {
            return;
        }
        final long uniqueId = ImBaseUtils.getMsgUniqueId();
        RoomLeaveReq roomLeaveReq = new RoomLeaveReq.Builder()
                .uniqueId(uniqueId)
                .build();
        mControlConnection.sendIMNotify(uniqueId, roomLeaveReq, new IRequestResultCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Push counterpart of sendControlLeave, with the same result-ignoring notify.
     */
    private void sendPushLeave() {
        if (joinChatRoomData == null) {
            return;
        }
        final long uniqueId = ImBaseUtils.getMsgUniqueId();
        RoomLeaveReq roomLeaveReq = new RoomLeaveReq.Builder()
                .uniqueId(uniqueId)
                .build();
        mPushConnection.sendIMNotify(uniqueId, roomLeaveReq, new IRequestResultCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The leave notices must go out before closeConnection, because it sets the join data to null
     * and both send methods return early without it.
     */
    @Override
    public void leaveRoom(long chatId) {
        sendPushLeave();
        sendControlLeave();
        closeConnection();
        resetLoginState();
    }

    /**
     * Replaces the adapters in the registry shared by both connections.
     */
    @Override
    public void setMsgParseAdapters(Map<String, BaseImMessageAdapter.AdapterEx> paramsAdapters)
    {
        if (mMessageAdapterRegistry != null) {
            mMessageAdapterRegistry.setAdapters(paramsAdapters);
        }
    }

    /**
     * Starts a new login; with no join data it returns without invoking the callback, so
     * setJoinData must come first.
     */
    @Override
    public void setConnectCallback(final JoinRoomCallback callback) {

        if (joinChatRoomData == null) {
            return;
        }
        LogUtil.info("xm_live", "startLogin " + joinChatRoomData);
        // Resetting and then stamping a new start time invalidates callbacks from any earlier
        // attempt still in flight.
        resetLoginState();
        mLoginStartTime = System.currentTimeMillis();
        mIsLogining = true;
        requestLogin(mLoginStartTime, callback);
    }

    /**
     * Fetches fresh server data, copies the server-assigned ids, timestamp and both server lists
     * into this session, then hands off to connectAll, which reports the final result.
     */
    private void requestLogin(long opTime, final JoinRoomCallback callback) {
        requestLoginInfo(joinChatRoomData, new IRequestResultCallBack<ChatRoomLoginInfo>() {
            @Override
            public void onSuccess(ChatRoomLoginInfo chatRoomLoginInputParams) {
                if (isStale(opTime)) return;
                if (chatRoomLoginInputParams == null || joinChatRoomData == null) {
                    mIsLogining = false;
                    if (callback != null) {
                        String errorMsg = ImDevEnvironment.isDebug ? "Get Wrong LoginParams From Server!" : "";
                        callback.onFail(-1, errorMsg);
                    }
                    return;
                }

                // Server values replace the caller's userId and chatId; later status notifications
                // use this chatId.
                joinChatRoomData.userId = chatRoomLoginInputParams.userId;
                joinChatRoomData.chatId = chatRoomLoginInputParams.chatId;
                joinChatRoomData.timestamp = chatRoomLoginInputParams.timeStamp;
                // Both lists are cached here, so joinPush and joinRoom inside connectAll connect
                // directly.
                mControlCsInfos = chatRoomLoginInputParams.controlCsInfo;
                mPushCsInfos = chatRoomLoginInputParams.pushCsInfo;

                connectAll(opTime, callback);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // The logging-in flag is cleared before the staleness check, so a failure from a
                // superseded attempt still clears it.
                mIsLogining = false;
                if (isStale(opTime)) return;
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
                notifyLoginFailed();
            }
        });
    }

    /**
     * Reflects only mIsLogining, not the state of either connection.
     */
    @Override
    public boolean isLoggingIn() {
        return mIsLogining;
    }
}
