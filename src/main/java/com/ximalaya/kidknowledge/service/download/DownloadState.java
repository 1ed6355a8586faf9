/*
 * Holds a download's integer status; its lifecycle methods change nothing, and both the progress
 * and content lookups return null.
 */
package com.ximalaya.kidknowledge.service.download;

import android.util.Pair;

import com.ximalaya.kidknowledge.bean.IContentBean;

public class DownloadState {

    int status;

    void pause() {
    }

    void resume() {
    }

    void cancel() {
    }

    void reset() {
    }

    public void release() {
    }

    Pair<Integer, Integer> getProgress() {
        return null;
    }

    /**
     * Every branch returns null, so callers get null whether status is 12, 10 or any other value.
     */
    IContentBean findContent() {
        if (status == 12) {
            return null;
        } else if (status == 10) {
            return null;
        } else {
            return null;
        }
    }

}
