/*
 * Callback interface that receives a loading progress value as a float.
 */
package com.ximalaya.ting.android.hybridview.view;

public interface ProgressListener {
    void onProgress(float progress);
}
