/*
 * Implements the chat room API on top of one LiveConnection created in init, and also acts as that
 * connection's listener. Calls from the app are checked lightly and passed down to the connection.
 * Status changes and parsed pushed messages coming back up are fanned out to two listener lists
 * that this class owns. init must run first for join, leave, exit, send, isConnected and
 * addMsgParseAdapter, because they use the connection without a null check. release frees the
 * connection but leaves both listener lists as they are.
 */
package com.ximalaya.ting.android.liveim.lib;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.utils.XChatNetUtils;
import com.ximalaya.ting.android.liveim.lib.listener.ChatMessageFilter;
import com.ximalaya.ting.android.liveim.lib.listener.ChatMessageObserver;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.listener.ChatRoomStatusListener;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播IM，直播聊天室的逻辑入口
 */
public class ImChatRoomService implements ImChatRoomApi, ImLiveConnectionApi.ConnectionListener {

    protected ImConnectLogger mConnectLogger;

    /**
     * app context引用
     */
    private Context mAppContext;

    /**
     * Registration skips duplicates, and dispatch walks over a copy of each list.
     */
    protected List<ChatRoomStatusListener> mChatRoomStatusListeners = new ArrayList<>();
    protected List<ChatMessageObserver> mGetNewProtoMsgListeners = new ArrayList<>();

    private LiveConnection mLiveConnection;

    private ImJoinChatRoomData mJoinData;

    @Override
    public void init(Context context) {
        mAppContext = context;
        mLiveConnection = new LiveConnection(mAppContext);
        // Subscribing here routes the connection's status changes and pushed messages into
        // onLoginStatusChanged and handleGetNewChatRoomMsg.
        mLiveConnection.addConnectionListener(this);
    }

    /**
     * Rejects null data or a negative userId; a userId of zero passes.
     */
    private boolean isUserDataNormal(ImJoinChatRoomData joinData) {
        if (joinData == null || joinData.userId < 0) {
            return false;
        }
        return true;
    }

    @Override
    public void joinChatRoom(final ImJoinChatRoomData joinData, final JoinRoomCallback loginCallback) {
        // Invalid data reports code 1002 through the callback, in English when
        // ImDevEnvironment.isDebug is set, and stops; with a null callback the failure is silent.
        if (!isUserDataNormal(joinData)) {
            if (loginCallback != null) {
                String msg = "登录参数错误";
                if (ImDevEnvironment.isDebug) {
                    msg = "Input JoinData Wrong!";
                }
                loginCallback.onFail(1002, msg);
            }
            return;
        }

        // A join that arrives while a login is in progress is dropped without calling its
        // callback, so the earlier join data and callback stay in effect.
        if (mLiveConnection.isLoggingIn()) {
            return;
        }

        // No connect call is made here; the data and callback are only handed to the connection.
        mJoinData = joinData;
        mLiveConnection.setJoinData(mJoinData);
        mLiveConnection.setConnectCallback(loginCallback);
    }

    @Override
    public void leaveChatRoom(long chatId) {
        mLiveConnection.leaveRoom(chatId);
    }

    @Override
    public void exitChatRoom(long chatId) {
        // chatId is not used: the whole connection closes and the stored join data is cleared.
        mLiveConnection.closeConnection();
        mJoinData = null;
    }

    @Override
    public <T extends Message> void sendIMMessage(long chatId, Message message, IRequestResultCallBack<T> iRequestResultCallBack) {
        sendIMRequest(chatId, message, iRequestResultCallBack);
    }

    private <T extends Message, K extends Message> void sendIMRequest(long chatId, T k, IRequestResultCallBack<K> iIMRequestCallBack) {
        mLiveConnection.sendRequest(chatId, k, iIMRequestCallBack);
    }

    @Override
    public void sendIMNotify(long roomId, Message message, IRequestResultCallBack<Boolean> iRequestResultCallBack) {
        mLiveConnection.sendNotify(roomId, message, iRequestResultCallBack);
    }

    @Override
    public boolean isConnected() {
        return mLiveConnection.isConnected();
    }

    /**
     * Builds text like "desc, ErrCode=5, ErrMsg=timeout, userId=.., chatId=.., MsgContent=..,
     * netType=..". ErrMsg is left out when msg is empty and the ids when joinData is null, and any
     * exception is printed and swallowed.
     */
    protected void doXDCSForSendError(String desc, String msgContent, ImJoinChatRoomData joinData, int errCode, String msg) {
        try {
            StringBuilder action = new StringBuilder();
            action.append(desc).append(", ");
            action.append("ErrCode").append("=").append(errCode);
            if (!TextUtils.isEmpty(msg)) {
                action.append(", ").append("ErrMsg").append("=").append(msg);
            }
            if (joinData != null) {
                action.append(", ").append("userId").append("=").append(joinData.userId);
                action.append(", ").append("chatId").append("=").append(joinData.chatId);
            }
            action.append(", ").append("MsgContent=").append(msgContent);
            action.append(", ").append("netType=").append(XChatNetUtils.getNetWorkDetailStr(mAppContext.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginFail() {

    }

    private boolean isConnected(int status) {
        return status == 2 || status == 3;
    }

    @Override
    public void onLoginStatusChanged(long roomId, IMConnectionStatus status, String message) {
        if (mChatRoomStatusListeners == null || mChatRoomStatusListeners.isEmpty()) {
            return;
        }

        // Iterating a copy lets a listener unregister itself during its callback without a
        // ConcurrentModificationException.
        for (ChatRoomStatusListener listener : new ArrayList<>(mChatRoomStatusListeners)) {
            String desc = status.getMessage();
            // A non-empty message from the connection replaces the status's own text, e.g. message
            // "kicked" makes desc "kicked"; listeners receive the status's numeric value, not the
            // enum.
            if (!TextUtils.isEmpty(message)) {
                desc = message;
            }
            listener.onGetChatRoomStatus(roomId, status.getValue(), desc);
        }
    }

    @Override
    public void handleGetNewChatRoomMsg(Message message, String messageName) {
        if (mGetNewProtoMsgListeners == null || mGetNewProtoMsgListeners.isEmpty()) {
            return;
        }
        for (ChatMessageObserver observer : new ArrayList<>(mGetNewProtoMsgListeners)) {
            // Only observers that also implement ChatMessageFilter with a non-empty prefix are
            // filtered: name "RM.XChat.ChatMsg" passes prefix "RM.XChat" but is skipped for prefix
            // "RM.Base". An empty messageName skips filtering, so it reaches every observer.
            if (observer instanceof ChatMessageFilter && !TextUtils.isEmpty(messageName)) {
                ChatMessageFilter filter = (ChatMessageFilter) observer;
                if (!TextUtils.isEmpty(filter.getMessageNameFilter())) {
                    boolean pass = messageName.startsWith(filter.getMessageNameFilter());
                    if (!pass) {
                        LogUtil.i("ChatService", "ignore message " + message + " for " + observer);
                        continue;
                    }
                }
            }
            observer.onGetPushChatMsg(message, messageName);
        }
    }

    @Override
    public void addMsgParseAdapter(Map<String, BaseImMessageAdapter.AdapterEx> extraAdapters) {
        mLiveConnection.setMsgParseAdapters(extraAdapters);
    }

    @Override
    public void registerChatRoomStatusListener(ChatRoomStatusListener listener) {
        // The contains check keeps a listener from being added twice, so it is notified once per
        // event.
        if (mChatRoomStatusListeners != null && !mChatRoomStatusListeners.contains(listener)) {
            mChatRoomStatusListeners.add(listener);
        }
    }

    @Override
    public void unregisterChatRoomStatusListener(ChatRoomStatusListener listener) {
        if (mChatRoomStatusListeners != null) {
            mChatRoomStatusListeners.remove(listener);
        }
    }

    @Override
    public void registerGetNewProtoMsgListener(ChatMessageObserver listener) {
        if (mGetNewProtoMsgListeners != null && !mGetNewProtoMsgListeners.contains(listener)) {
            mGetNewProtoMsgListeners.add(listener);
        }
    }

    @Override
    public void unregisterGetNewProtoMsgListener(ChatMessageObserver listener) {
        if (mGetNewProtoMsgListeners != null) {
            mGetNewProtoMsgListeners.remove(listener);
        }
    }

    @Override
    public void setLogger(ImConnectLogger logger) {
        mConnectLogger = logger;
    }

    @Override
    public void release() {
        // Without init there is no connection, and release does nothing.
        if (mLiveConnection != null) {
            mLiveConnection.release();
        }
    }
}
