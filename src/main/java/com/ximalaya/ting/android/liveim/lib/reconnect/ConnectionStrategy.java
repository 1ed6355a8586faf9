package com.ximalaya.ting.android.liveim.lib.reconnect;

import android.os.Handler;
import android.os.Looper;

/**
 * Retries a reconnect with a growing delay (1 s, 2 s, 4 s ... up to 30 s) until it succeeds or is
 * reset. A network coming back runs a waiting retry at once.
 */
public abstract class ConnectionStrategy {
    public static final long FIRST_DELAY_MILLIS = 1000;
    public static final long MAX_DELAY_MILLIS = 30 * 1000;

    protected final ReconnectHost mHost;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRetryCount;
    private boolean mPending;

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            mPending = false;
            reconnect();
        }
    };

    protected ConnectionStrategy(ReconnectHost host) {
        mHost = host;
    }

    /** Asks the host to reconnect this strategy's connection. */
    protected abstract void reconnect();

    public void retry() {
        if (mPending) {
            return;
        }
        long delay = Math.min(FIRST_DELAY_MILLIS << Math.min(mRetryCount, 5), MAX_DELAY_MILLIS);
        mRetryCount++;
        mPending = true;
        mHandler.postDelayed(mReconnectRunnable, delay);
    }

    public void onSuccess() {
        reset();
    }

    public void reset() {
        mRetryCount = 0;
        mPending = false;
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    public void onNetworkAvailable() {
        if (mPending) {
            mHandler.removeCallbacks(mReconnectRunnable);
            mHandler.post(mReconnectRunnable);
        }
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
