package com.ximalaya.kidknowledge.service.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * Gives empty bodies for every callback so subclasses override only the ones they need. The
 * deprecated e returns null.
 */
public class DownloadListenerAdapter extends FileDownloadListener {
    @Override
    protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void a(BaseDownloadTask task, String etag, boolean isResumable, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void b(BaseDownloadTask task) throws Throwable {

    }

    @Override
    protected void a(BaseDownloadTask task, Throwable throwable) {

    }

    @Override
    protected void a(BaseDownloadTask task, Throwable throwable, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void c(BaseDownloadTask task) {

    }

    @Override
    protected void d(BaseDownloadTask task) {

    }

    @Deprecated
    protected String e(BaseDownloadTask task) {
        return null;
    }
}
