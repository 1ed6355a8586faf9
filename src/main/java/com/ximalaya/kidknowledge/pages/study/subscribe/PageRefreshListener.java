/*
 * Callback signalling that a training-list load has completed.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

public interface PageRefreshListener {
    void onTrainLoadFinished();
}
