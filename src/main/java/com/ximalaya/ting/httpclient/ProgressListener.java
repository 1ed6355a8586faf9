/*
 * Reports progress as an amount done out of a total.
 */
package com.ximalaya.ting.httpclient;

public interface ProgressListener {
    public void onProgress(long progress, long total);
}
