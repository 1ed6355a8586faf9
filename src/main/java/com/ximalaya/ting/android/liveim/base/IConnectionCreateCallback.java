/*
 * Receives the newly created connection manager from a service that queued it before one existed.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.lib.ChatConnectManager;

public interface IConnectionCreateCallback {
    void onConnectionCreate(ChatConnectManager connectManager);
}
