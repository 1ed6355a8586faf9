package com.ximalaya.ting.android.liveim.lib.reconnect;

/**
 * The connection the strategies reconnect; each call ends in strategy.onSuccess() or strategy.retry().
 */
public interface ReconnectHost {
    void reconnectControl(ConnectionStrategy strategy);

    void reconnectPush(ConnectionStrategy strategy);

    void loginPair(ConnectionStrategy strategy);
}
