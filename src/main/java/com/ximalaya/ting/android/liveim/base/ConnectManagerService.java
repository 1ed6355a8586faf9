/*
 * Owns one chat connection manager, which the constructor creates through newConnectManager and
 * initializes, and exposes it to chat services that bind to it. Room joins are translated from
 * JoinChatRoomConfig into the manager's join data, and the result is relayed to the caller's
 * callback. Leaves, sends, logging and release are passed straight to the manager. Services that
 * ask before a manager exists can queue a creation callback, which realInstanceConnectManager
 * notifies once and then clears.
 */
package com.ximalaya.ting.android.liveim.base;

import android.content.Context;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.lib.ChatConnectManager;
import com.ximalaya.ting.android.liveim.lib.ImConnectLogger;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.model.ImJoinChatRoomData;

import java.util.HashSet;

public class ConnectManagerService implements IClientService, IConnectManagerService {
    public static final boolean DEBUG = true;
    private Context mAppContext;
    private ChatConnectManager mChatConnectManager;

    private HashSet<IConnectionCreateCallback> mConnectionCreateCallbacks;

    protected ConnectManagerService(Context context) {
        mAppContext = context;
        // The manager exists as soon as construction finishes, so getConnectManager returns
        // non-null afterwards.
        realInstanceConnectManager();
    }

    @Override
    public void joinChatRoom(JoinChatRoomConfig joinChatRoomConfig, final IJoinChatRoomCallback callback) {
        // Copies the caller's fields one by one; timestamp is the only value produced here, taken
        // from the wall clock at the moment of joining. The callback is dereferenced on both
        // outcomes, so it must not be null.
        ImJoinChatRoomData data = new ImJoinChatRoomData();
        data.appId = joinChatRoomConfig.appId;
        data.roomId = joinChatRoomConfig.roomId;
        data.token = joinChatRoomConfig.token;
        data.nickname = joinChatRoomConfig.nickname;
        data.userId = joinChatRoomConfig.userId;
        data.version = joinChatRoomConfig.version;
        data.timestamp = System.currentTimeMillis();
        data.isAnchorVisitor = joinChatRoomConfig.isAnchorVisitor;
        data.playSource = joinChatRoomConfig.playSource;
        data.deviceId = joinChatRoomConfig.deviceId;
        data.extend = joinChatRoomConfig.extend;
        mChatConnectManager.joinChatRoom(data, new JoinRoomCallback() {
            @Override
            public void onSuccess() {
                callback.onJoinSuccess();
            }

            @Override
            public void onFail(int code, String errorMsg) {
                callback.onJoinError(code, errorMsg);
            }
        });
    }

    @Override
    public void leaveChatRoom(long chatRoomId) {
        if (mChatConnectManager != null) {
            mChatConnectManager.leaveChatRoom(chatRoomId);
        }
    }


    @Override
    public void release() {
        if (mChatConnectManager != null) {
            mChatConnectManager.release();
        }
    }

    private void realInstanceConnectManager() {
        // Guarded so that repeated calls never replace an existing manager or run init again.
        if (mChatConnectManager != null) {
            return;
        }
        mChatConnectManager = newConnectManager();
        mChatConnectManager.init(mAppContext);
        // Pending callbacks receive the new manager once and are then cleared, so none is notified
        // twice. When this runs from the constructor the set has not been created yet, and the
        // loop is skipped.
        if (mConnectionCreateCallbacks != null && mConnectionCreateCallbacks.size() > 0) {
            for (IConnectionCreateCallback callback : mConnectionCreateCallbacks) {
                callback.onConnectionCreate(mChatConnectManager);
            }
            mConnectionCreateCallbacks.clear();
        }
    }

    // 实例化长连接管理类
    public static ChatConnectManager newConnectManager() {
        // A static factory, so every call yields a fresh XmLiveConnectManager rather than the one
        // this service holds.
        return new XmLiveConnectManager();
    }

    @Override
    public void addConnectionCreateCallback(IConnectionCreateCallback callback) {
        // The callback set is created on first use; being a HashSet, adding the same callback
        // again has no effect.
        if (mConnectionCreateCallbacks == null) {
            mConnectionCreateCallbacks = new HashSet<>();
        }
        mConnectionCreateCallbacks.add(callback);
    }

    @Override
    public ChatConnectManager getConnectManager() {
        return this.mChatConnectManager;
    }

    @Override
    public <T extends Message> void sendIMMessage(long chatRoomId, Message message, IRequestResultCallBack<T> callback) {
        // No null check here; this relies on the constructor having created the manager.
        mChatConnectManager.sendIMMessage(chatRoomId, message, callback);
    }

    @Override
    public void sendIMNotify(long roomId, Message message, IRequestResultCallBack<Boolean> callBack) {
        mChatConnectManager.sendIMNotify(roomId, message, callBack);
    }

    @Override
    public void setLogger(ImConnectLogger logger) {
        if (mChatConnectManager != null) {
            mChatConnectManager.setLogger(logger);
        }
    }
}
