/*
 * Ties the host's control reconnect into ConnectionStrategy's backoff; T only narrows the
 * constructor's host type.
 */
package com.ximalaya.ting.android.liveim.lib.reconnect;

/**
 * Rejoins the control (send) connection alone.
 */
public class ControlConnection<T extends ReconnectHost> extends ConnectionStrategy {
    public ControlConnection(T host) {
        super(host);
    }

    @Override
    protected void reconnect() {
        mHost.reconnectControl(this);
    }
}
