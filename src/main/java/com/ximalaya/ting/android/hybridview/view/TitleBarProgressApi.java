/*
 * Adds a loading state, progress setting and a per-url ProgressListener to the title bar.
 */
package com.ximalaya.ting.android.hybridview.view;

public interface TitleBarProgressApi extends TitleBarApi {
    boolean isLoading();

    void setProgress(float progress);

    void setProgressListener(String url, ProgressListener listener);
}
