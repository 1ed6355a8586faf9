/*
 * Translates the connection library's IMConnectionStatus values into the numeric codes and texts
 * of IXmLiveRoomConnectState before notifying room-status listeners. The table is built in the
 * constructor, and statuses without an entry are passed to the base class unchanged.
 */
package com.ximalaya.ting.android.liveim.base;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ximalaya.ting.android.im.base.constants.IMConnectionStatus;
import com.ximalaya.ting.android.liveim.lib.BaseChatConnectManager;
import com.ximalaya.ting.android.liveim.lib.listener.ChatRoomStatusListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class XmLiveConnectManager extends BaseChatConnectManager {

    public static final String TAG = "ChatRoomService";

    /**
     * Maps a status to its code and default text; initCompatState fills it with seven entries.
     */
    private HashMap<IMConnectionStatus, Pair<Integer, String>> mCompatState = new HashMap<>();

    public XmLiveConnectManager() {
        initCompatState();
    }

    private void initCompatState() {
        addState(IMConnectionStatus.IM_IDLE, 0, "未登录");
        addState(IMConnectionStatus.CONNECTING, 1, "登录中");
        addState(IMConnectionStatus.CONNECTED, 2, "已连接");
        addState(IMConnectionStatus.DISCONNECTED, 4, "已断开");
        addState(IMConnectionStatus.KICK_OUT, 5, "账号在其它设备登录");
        addState(IMConnectionStatus.NO_NETWORK, 6, "无网络连接");
        addState(IMConnectionStatus.TOKEN_INCORRECT, 7, "登录token错误");
    }

    private void addState(IMConnectionStatus state, int stateCode, String message) {
        mCompatState.put(state, new Pair<>(stateCode, message));
    }


    @Override
    public void onLoginStatusChanged(long chatRoomId, IMConnectionStatus status, String errorMsg) {
        // Nothing to do without a status or without listeners in the inherited set.
        if (status == null || mChatRoomStatusListeners == null || mChatRoomStatusListeners.isEmpty()) {
            return;
        }
        if (mCompatState == null) {
            super.onLoginStatusChanged(chatRoomId, status, errorMsg);
            return;
        }
        // Statuses missing from the table fall back to the base class's handling.
        Pair<Integer, String> pair = mCompatState.get(status);
        if (pair == null) {
            super.onLoginStatusChanged(chatRoomId, status, errorMsg);
            return;
        }
        int state = (pair.first == null ? 0 : pair.first);
        // A non-empty errorMsg wins over the table text. For example, KICK_OUT with an empty
        // errorMsg gives code 5 and the logged-in-elsewhere text, while with errorMsg "expired" it
        // gives 5 and "expired".
        String statusMsg = TextUtils.isEmpty(errorMsg) ? (pair.second == null ? "未登录" : pair.second) : errorMsg;

        // Iterates a copy, so a listener that registers or unregisters while being called does not
        // disturb this loop.
        for (ChatRoomStatusListener listener : new ArrayList<>(mChatRoomStatusListeners)) {
            listener.onGetChatRoomStatus(chatRoomId, state, statusMsg);
        }
    }
}
