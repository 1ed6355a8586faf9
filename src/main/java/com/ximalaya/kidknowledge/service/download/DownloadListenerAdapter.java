/*
 * Gives every FileDownloadListener callback an empty body, so a subclass can override only the
 * events it needs; every hook here does nothing.
 */
package com.ximalaya.kidknowledge.service.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class DownloadListenerAdapter extends FileDownloadListener {
    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isResumable, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {

    }

    @Override
    protected void error(BaseDownloadTask task, Throwable throwable) {

    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable throwable, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void completed(BaseDownloadTask task) {

    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Deprecated
    protected String e(BaseDownloadTask task) {
        // Always returns null; none of the other hooks here call it.
        return null;
    }
}
