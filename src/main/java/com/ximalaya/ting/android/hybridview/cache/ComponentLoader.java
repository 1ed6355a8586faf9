/*
 * Contract for loading components by id and reporting the outcome and download progress to
 * LoadListener callbacks; ComponentManager hands such listeners to ComponentPreloader.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.assemble.DownloadResult;

public interface ComponentLoader {

    boolean isLoading();

    boolean isLoaded(String compId);

    void load(String compId, LoadListener listener);

    void reload(String compId, LoadListener listener);

    void addListener(ComponentLoader.LoadListener listener);

    interface LoadListener {

        void onResult(String id, boolean isCard, DownloadResult ret);

        void onProgress(String compId, int total, long totalDownloaded, long bytesDownloaded);

    }

}
