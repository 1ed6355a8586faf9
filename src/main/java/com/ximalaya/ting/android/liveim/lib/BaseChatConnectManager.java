package com.ximalaya.ting.android.liveim.lib;

/**
 * ImChatRoomService as a ChatConnectManager; subclasses adapt how status reaches the listeners.
 */
public abstract class BaseChatConnectManager extends ImChatRoomService implements ChatConnectManager {
}
