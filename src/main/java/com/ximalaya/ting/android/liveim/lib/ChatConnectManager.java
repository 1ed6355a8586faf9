package com.ximalaya.ting.android.liveim.lib;

/**
 * The chat-room connection as the services see it: one per client, shared by every service bound
 * to the connect service.
 */
public interface ChatConnectManager extends ImChatRoomApi {
}
