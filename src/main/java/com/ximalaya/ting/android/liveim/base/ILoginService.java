/*
 * Room login contract: join and leave a room, switch the test environment on or off, set primary
 * and backup login domains, and release resources.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;

public interface ILoginService {

    void joinChatRoom(JoinChatRoomConfig joinChatRoomData, IJoinChatRoomCallback callback);

    void leaveChatRoom(long roomId);

    void isTestEnvironment(boolean isEnableEnv);

    void urlForLogin(String mainDomain, String reserveDomain);

    void release();
}
