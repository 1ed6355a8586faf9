/*
 * Extends ChatRoomConnection with recovery through three ConnectionStrategy objects, for the
 * control link, the push link and a full pair login, each built with this class as host. The
 * re-login entry points reconnectControl, reconnectPush and loginPair report back to the strategy
 * passed in. Breaks that need a re-login and network-available events hand work to those
 * strategies, and resetLoginState resets all three together. Each re-login captures
 * mLoginStartTime as its join id and drops its result when isStale reports that id superseded, so
 * a late reply cannot drive a strategy. The constructor registers with XChatNetWatcher and release
 * unregisters, so the two must pair up.
 */
package com.ximalaya.ting.android.liveim.lib;

import RM.XChat.ChatMsg;

import android.content.Context;

import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.netwatcher.IGetXChatNetChangeCallback;
import com.ximalaya.ting.android.im.base.netwatcher.XChatNetWatcher;
import com.ximalaya.ting.android.liveim.lib.listener.JoinRoomCallback;
import com.ximalaya.ting.android.liveim.lib.callback.ChatRoomMessageCallback;
import com.ximalaya.ting.android.liveim.lib.reconnect.ConnectionStrategy;
import com.ximalaya.ting.android.liveim.lib.reconnect.ControlConnection;
import com.ximalaya.ting.android.liveim.lib.reconnect.NetworkOffListener;
import com.ximalaya.ting.android.liveim.lib.reconnect.NetworkOpenListener;
import com.ximalaya.ting.android.liveim.lib.reconnect.NetworkTypeListener;
import com.ximalaya.ting.android.liveim.lib.reconnect.PairConnection;
import com.ximalaya.ting.android.liveim.lib.reconnect.PushConnection;
import com.ximalaya.ting.android.liveim.lib.reconnect.ReconnectHost;
import com.ximalaya.ting.android.liveim.lib.model.ChatRoomLoginInfo;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.List;

/**
 * 直播聊天室连接入口，用来做弹回业务
 */
public class LiveConnection extends ChatRoomConnection implements IGetXChatNetChangeCallback, NetworkOpenListener, NetworkTypeListener, NetworkOffListener, ReconnectHost {

    /**
     * Built with this class as host; in this class it is only reset and told when the network
     * becomes usable.
     */
    private ConnectionStrategy controlConnection2;

    private ConnectionStrategy pushConnection;

    private ConnectionStrategy pairConnection;

    public LiveConnection(Context context) {
        super(context);
        controlConnection2 = new ControlConnection<>(this);
        pushConnection = new PushConnection(this);
        pairConnection = new PairConnection(this);
        // This registration is what feeds the onGetNetWork callbacks below; release must undo it.
        XChatNetWatcher.getInstance(mContext).registerImNetChangeListener(this);
    }

    @Override
    public void release() {
        // Parent release runs first, then the watcher registration from the constructor is
        // removed.
        super.release();
        XChatNetWatcher.getInstance(mContext).unRegisterImNetChangeListener(this);
    }

    @Override
    protected void onControlConnectionBreak(int hashCode, boolean isNeedReLogin, int reason) {
        super.onControlConnectionBreak(hashCode, isNeedReLogin, reason);
        // A control break needing re-login is handed to the pair strategy rather than the control
        // strategy; otherwise only the parent handles it.
        if (isNeedReLogin) {
            pairConnection.retry();
        }
        LogUtil.d(TAG, "onControlCatchIMConnectionBreak " + hashCode + " isNeedReLogin " + isNeedReLogin + " message " + reason);
    }

    @Override
    protected void onPushConnectionBreak(int hashCode, boolean isNeedReLogin, int reason) {
        super.onPushConnectionBreak(hashCode, isNeedReLogin, reason);
        // A push break needing re-login retries only the push strategy.
        if (isNeedReLogin) {
            pushConnection.retry();
        }
        LogUtil.d(TAG, "onPushCatchIMConnectionBreak " + hashCode + " isNeedReLogin " + isNeedReLogin + " message " + reason);
    }

    @Override
    protected void resetLoginState() {
        super.resetLoginState();
        controlConnection2.reset();
        pushConnection.reset();
        pairConnection.reset();
    }

    /**
     * Drops the cached control server list, then rejoins under the current mLoginStartTime.
     */
    @Override
    public void reconnectControl(ConnectionStrategy strategy) {
        mControlCsInfos = null;
        reLoginControl(mLoginStartTime, strategy);
    }

    /**
     * joinId is used only for the stale checks, while joinRoom is given mLoginStartTime. If
     * isStale(joinId) reports the attempt as superseded, the result is dropped, so an old attempt
     * never calls the strategy.
     */
    private void reLoginControl(final long joinId, final ConnectionStrategy strategy) {
        joinRoom(mLoginStartTime, new ChatRoomMessageCallback() {
            @Override
            public void onSuccess(List<ChatMsg> chatMsg) {
                LogUtil.d(TAG, "reLoginControlConnectionWithJoinId onSuccess");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.onSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "reLoginControlConnectionWithJoinId onFail");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.retry();
            }
        });
    }

    @Override
    public void reconnectPush(ConnectionStrategy strategy) {
        mPushCsInfos = null;
        reLoginPush(mLoginStartTime, strategy);
    }

    /**
     * Reports back only while this attempt is current: success calls onSuccess and failure calls
     * retry, so a failing push rejoin keeps asking its strategy for another try.
     */
    private void reLoginPush(final long joinId, final ConnectionStrategy strategy) {
        // Unlike the control path, the captured start time is passed to joinPush as well as to the
        // stale checks.
        joinPush(joinId, new ChatRoomMessageCallback() {
            @Override
            public void onSuccess(List<ChatMsg> chatMsg) {
                LogUtil.d(TAG, "reLoginPushConnectionWithJoinId onSuccess");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.onSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "reLoginPushConnectionWithJoinId onFail");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.retry();
            }
        });
    }

    @Override
    public void loginPair(final ConnectionStrategy strategy) {
        // Without join data the call returns and the strategy hears nothing, neither onSuccess nor
        // retry.
        if (joinChatRoomData == null) {
            return;
        }
        reLoginPair(mLoginStartTime, strategy);
    }

    /**
     * Runs in two stages: requestLoginInfo fetches login info, then connectAll is given
     * loginCallback. That callback maps success to strategy.onSuccess and failure to
     * strategy.retry, unless the attempt is stale by then.
     */
    private void reLoginPair(final long joinId, final ConnectionStrategy strategy) {
        final JoinRoomCallback loginCallback = new JoinRoomCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "reLoginPairConnectionWithJoinId onSuccess");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.onSuccess();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "reLoginPairConnectionWithJoinId onFail");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                strategy.retry();
            }
        };

        LogUtil.i("xm_live", "startLogin " + joinChatRoomData);
        requestLoginInfo(joinChatRoomData, new IRequestResultCallBack<ChatRoomLoginInfo>() {
            @Override
            public void onSuccess(ChatRoomLoginInfo loginInfo) {
                LogUtil.d(TAG, "reLoginPairConnectionWithJoinId requestLoginInputParams onSuccess");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                // A null loginInfo or cleared joinChatRoomData ends the attempt without calling
                // loginCallback, so the strategy is not retried.
                if (loginInfo == null) {
                    return;
                }

                if (joinChatRoomData == null) {
                    return;
                }

                // The server's userId and timestamp overwrite joinChatRoomData. Both server lists are
                // stored before connectAll runs.
                joinChatRoomData.userId = loginInfo.userId;
                joinChatRoomData.timestamp = loginInfo.timeStamp;
                mControlCsInfos = loginInfo.controlCsInfo;
                mPushCsInfos = loginInfo.pushCsInfo;
                connectAll(joinId, loginCallback);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "reLoginPairConnectionWithJoinId requestLoginInputParams onFail");
                //发送协议完成的时候，已经被刷新了
                if (isStale(joinId)) {
                    return;
                }
                // A failed info request counts as a failed login, so the strategy is asked to
                // retry.
                loginCallback.onFail(errorCode, errorMessage);
            }
        });
    }


    @Override
    public void onGetNetWorkOpen(int netWorkType) {
        // Each strategy is told the network is usable, in control, pair, push order.
        controlConnection2.onNetworkAvailable();
        pairConnection.onNetworkAvailable();
        pushConnection.onNetworkAvailable();
    }

    @Override
    public void onGetNetWorkTypeChanged(int netWorkType, int oldNetWorkType) {
        // A change of network type is handled the same way as the network opening.
        controlConnection2.onNetworkAvailable();
        pairConnection.onNetworkAvailable();
        pushConnection.onNetworkAvailable();
    }

    @Override
    public void onGetNetWorkOff() {

    }
}
