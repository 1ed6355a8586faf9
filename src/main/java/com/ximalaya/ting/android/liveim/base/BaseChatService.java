/*
 * Sits between chat-room callers and a connect service. bindConnectionService attaches the
 * service, and the chat connection manager it owns is then wired to this object's protobuf parse
 * adapters, push-message listener and room-status listener. That wiring happens at once, or later
 * through onConnectionCreate if the manager does not exist yet. Joins, leaves and sends are
 * forwarded to the bound service. Incoming pushes go through parsePbMessage and then to
 * dispatchMessage, or to dispatchOriginalMessage when parsing yields null. Room-status changes fan
 * out to registered JoinStatusListeners, and subclasses supply the adapter map and the dispatch
 * logic.
 */
package com.ximalaya.ting.android.liveim.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.lib.ChatConnectManager;
import com.ximalaya.ting.android.liveim.lib.ImDevEnvironment;
import com.ximalaya.ting.android.liveim.lib.config.LoginUrlConfig;
import com.ximalaya.ting.android.liveim.lib.listener.ChatRoomStatusListener;
import com.ximalaya.ting.android.liveim.lib.listener.JoinStatusListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseChatService<T> implements IBaseChatService<T>, IBindConnectionService, IChatMessageFilterListener, IClientService, IConnectManagerProvider, IConnectionCreateCallback, ILoginService, ISendMessageService, ChatRoomStatusListener {
    public static final boolean DEBUG = true;
    private Context mAppContext;
    /**
     * Filled by the subclass's initPbAdapters during construction and handed to the connection
     * manager when listeners are registered.
     */
    protected HashMap<String, BaseImMessageAdapter.AdapterEx> mPbParseAdapterMap;
    private IConnectManagerService mConnectManagerService;
    private ChatConnectManager mChatConnectManager;
    /**
     * Receives every room status relayed by onGetChatRoomStatus; being a HashSet, registering the
     * same listener twice keeps one entry.
     */
    private HashSet<JoinStatusListener> mChatRoomStatusListeners;
    /**
     * Added to and removed from here, but this class never iterates it, so delivering messages to
     * these listeners is left to subclass code.
     */
    protected HashSet<T> mCommonMessageListeners;
    /**
     * While true, joinChatRoom ignores calls; onConnectionCreate resets it to false.
     */
    private boolean isJoining;
    /**
     * Both values are only read here through the getters at the end of the class; this class never
     * assigns them, so they stay 0 unless a subclass sets them.
     */
    protected long mLastSendWordMessageTimeInMillis;
    protected int mSendMessageCd;

    protected BaseChatService(Context context) {
        this.mPbParseAdapterMap = new HashMap<>();
        this.mChatRoomStatusListeners = new HashSet<>();
        this.mCommonMessageListeners = new HashSet<>();
        this.mAppContext = context;
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers have run.
        initPbAdapters(mPbParseAdapterMap);
    }

    @Override
    public boolean isConnected() {
        // Until a connect manager is attached, mChatConnectManager is null and this reports false.
        return mChatConnectManager != null && mChatConnectManager.isConnected();
    }

    public abstract void initPbAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapterMap);

    @Override
    public final void bindConnectionService(IClientService connectService) {
        // Only a full connect-manager service can be bound; any other client service is rejected
        // with a RuntimeException.
        if (!(connectService instanceof IConnectManagerService)) {
            throw new RuntimeException("connectService must an instance of IConnectManagerService");
        }
        this.mConnectManagerService = (IConnectManagerService) connectService;
        initChatConnectManager();
    }

    /**
     * Does nothing once a manager is held, so it can be called repeatedly. If the service already
     * has a manager, registration happens immediately; otherwise this object is queued as a
     * creation callback so that onConnectionCreate does the registration later.
     */
    private void initChatConnectManager() {
        // Not bound to a connect service yet: nothing to initialize
        if (mChatConnectManager != null || mConnectManagerService == null) {
            return;
        }
        mChatConnectManager = mConnectManagerService.getConnectManager();
        if (mChatConnectManager != null) {
            registerListeners();
        } else {
            mConnectManagerService.addConnectionCreateCallback(this);
        }
    }

    private void registerListeners() {
        addMsgParseAdapterToConnection();
        mChatConnectManager.registerGetNewProtoMsgListener(this);
        // 注册登录状态监听
        mChatConnectManager.registerChatRoomStatusListener(this);
    }

    // 注册本地消息解析适配器
    protected void addMsgParseAdapterToConnection() {
        mChatConnectManager.addMsgParseAdapter(mPbParseAdapterMap);
    }

    @Override
    public void onConnectionCreate(ChatConnectManager connectManager) {
        // A null manager is ignored, leaving this service unwired until another creation event.
        if (connectManager != null) {
            mChatConnectManager = connectManager;

            registerListeners();
            isJoining = false;
        }
    }

    @Override
    public void joinChatRoom(JoinChatRoomConfig joinChatRoomData, final IJoinChatRoomCallback callback) {
        // Drops the call while a join is flagged as in progress. Otherwise it tries to wire the
        // connection manager lazily before forwarding. With no bound service the join is only
        // logged and the callback is never invoked.
        if (isJoining) {
            return;
        }
        Log.e("ChatService", "JoinChatRoomConfig: " + joinChatRoomData);
        if (mChatConnectManager == null) {
            initChatConnectManager();
        }
        if (mConnectManagerService != null) {
            this.mConnectManagerService.joinChatRoom(joinChatRoomData, callback);
            Log.e("ChatService", "connectService null " + this);
        } else {
            Log.e("ChatService", "connectService null " + this);
        }
        Log.i("ChatService", "joinChatRoom " + this);
    }

    @Override
    public void leaveChatRoom(long roomId) {
        Log.i("ChatService", "leaveChatRoom " + this);
        if (this.mConnectManagerService != null) {
            this.mConnectManagerService.leaveChatRoom(roomId);
        }
    }

    @Override
    public void onGetChatRoomStatus(long chatRoomId, int status, String msg) {
        // Fans each status out to every registered listener in HashSet order; with none registered
        // it does nothing.
        for (JoinStatusListener listener : mChatRoomStatusListeners) {
            listener.onJoinStatusChanged(chatRoomId, status, msg);
        }
    }

    @Override
    public void registerJoinStatusListener(JoinStatusListener listener) {
        mChatRoomStatusListeners.add(listener);
    }

    @Override
    public void unregisterJoinChatStatusListener(JoinStatusListener listener) {
        mChatRoomStatusListeners.remove(listener);
    }

    @Override
    public void registerChatMessageListener(T listener) {
        mCommonMessageListeners.add(listener);
    }

    @Override
    public void unregisterChatMessageListener(T listener) {
        mCommonMessageListeners.remove(listener);
    }

    @Override
    public <K extends Message> void sendIMMessage(long chatRoomId, Message message, IRequestResultCallBack<K> callback) {
        // Without a bound service the message is not sent and the callback is never invoked; only
        // an error is logged.
        if (mConnectManagerService == null) {
            initChatConnectManager();
        }
        if (mConnectManagerService != null) {
            mConnectManagerService.sendIMMessage(chatRoomId, message, callback);
        } else {
            Log.e("ChatService", "please joinChatRoom first");
        }
    }

    @Override
    public void sendIMNotify(long chatRoomId, Message message, IRequestResultCallBack<Boolean> callBack) {
        if (mConnectManagerService == null) {
            initChatConnectManager();
        }
        if (mConnectManagerService != null) {
            mConnectManagerService.sendIMNotify(chatRoomId, message, callBack);
        } else {
            Log.e("ChatService", "please joinChatRoom first");
        }
    }

    @Override
    public String getMessageNameFilter() {
        return null;
    }

    @Override
    public void onGetPushChatMsg(Message msg, String messageName) {
        // Pushes with an empty name or a null message are dropped. The base parsePbMessage returns
        // null, so unless a subclass overrides it every push goes to dispatchOriginalMessage,
        // which does nothing by default.
        if (!TextUtils.isEmpty(messageName) && msg != null) {
            ImMessage message = parsePbMessage(msg);
            if (message != null) {
                dispatchMessage(message);
            } else {
                dispatchOriginalMessage(msg, messageName);
            }
        }
    }

    protected ImMessage parsePbMessage(Message message) {
        return null;
    }

    protected abstract void dispatchMessage(ImMessage imMessage);

    protected void dispatchOriginalMessage(Message msg, String messageName) {
    }

    @Override
    public ChatConnectManager getConnectManager() {
        // Prefers the manager already wired to this object and falls back to asking the bound
        // service; returns null when neither exists.
        if (mChatConnectManager != null) {
            return mChatConnectManager;
        } else if (mConnectManagerService != null) {
            return mConnectManagerService.getConnectManager();
        }
        return null;
    }

    @Override
    public void isTestEnvironment(boolean isEnableEnv) {
        // Maps the flag to environment code 4 when enabled and 1 otherwise, through a static call
        // that touches none of this instance's state.
        ImDevEnvironment.switchDevelopEnvironment(isEnableEnv ? 4 : 1);
    }

    @Override
    public void urlForLogin(String mainDomain, String reserveDomain) {
        LoginUrlConfig.setLoginUrl(mainDomain, reserveDomain);
    }

    @Override
    public void release() {
        // Releases the manager obtained from the bound service; this object's fields stay set
        // afterwards.
        if (mChatConnectManager != null) {
            mChatConnectManager.release();
        }
    }

    @Override
    public int getSendMessageCdInSecond() {
        return this.mSendMessageCd;
    }

    @Override
    public long getLastSendWordMessageTimeInMillis() {
        return this.mLastSendWordMessageTimeInMillis;
    }
}
