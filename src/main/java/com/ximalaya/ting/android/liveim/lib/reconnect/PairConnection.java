package com.ximalaya.ting.android.liveim.lib.reconnect;

/**
 * Logs in again (new login info) and rejoins both connections.
 */
public class PairConnection extends ConnectionStrategy {
    public PairConnection(ReconnectHost host) {
        super(host);
    }

    @Override
    protected void reconnect() {
        mHost.loginPair(this);
    }
}
