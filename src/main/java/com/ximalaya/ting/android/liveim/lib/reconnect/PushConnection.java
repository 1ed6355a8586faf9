/*
 * Hooks the host's push reconnect into ConnectionStrategy's backoff, passing itself so the host
 * can report back.
 */
package com.ximalaya.ting.android.liveim.lib.reconnect;

/**
 * Rejoins the push (receive) connection alone.
 */
public class PushConnection extends ConnectionStrategy {
    public PushConnection(ReconnectHost host) {
        super(host);
    }

    @Override
    protected void reconnect() {
        mHost.reconnectPush(this);
    }
}
