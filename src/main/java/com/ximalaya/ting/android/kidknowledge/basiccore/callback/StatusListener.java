package com.ximalaya.ting.android.kidknowledge.basiccore.callback;

/**
 * Receives the process status that StatusDispatcher hands on.
 */
public interface StatusListener {
    void onCancelled();

    void onRetry();

    void onResumed();

    void onFinished();
}
