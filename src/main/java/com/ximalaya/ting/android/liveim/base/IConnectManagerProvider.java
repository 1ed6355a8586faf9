/*
 * Anything that can hand out the current chat connection manager.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.lib.ChatConnectManager;

public interface IConnectManagerProvider {

    ChatConnectManager getConnectManager();
}
