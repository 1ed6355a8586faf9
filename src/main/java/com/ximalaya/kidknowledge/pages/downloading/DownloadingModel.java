/*
 * Lists the unfinished download records, either all of them or only those of one course. It
 * starts, pauses or deletes them through the download record manager, fetched from the
 * application's services. Each listing builds a batch for the listed records with a shared
 * listener. That way, progress, pause, completion and errors of those downloads trigger the
 * attached presenter's loadTasks on the main thread. A presenter must be attached for those
 * reloads to reach it; until then they are dropped.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.service.download.DownloadListenerAdapter;
import com.ximalaya.kidknowledge.service.download.DownloadManager2;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中的任务: the records not yet completed, of one course (itemId) or of all (-1).
 */
public class DownloadingModel implements DownloadingContract.Presenter {

    /**
     * A negative value means every course; otherwise only records whose group content id equals it
     * are listed.
     */
    private final long itemId;
    private DownloadingContract.TaskListPresenter presenter;

    /** Each change of a listed download reloads the queue, once the change is stored (posted after the callback). */
    private final DownloadListenerAdapter listener = new DownloadListenerAdapter() {
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            reload();
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            reload();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            reload();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable throwable) {
            reload();
        }
    };

    /**
     * Each call makes a new main-looper Handler. The presenter is read when the post runs, so a
     * presenter replaced in the meantime is the one that gets called.
     */
    private void reload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (presenter != null) {
                presenter.loadTasks();
            }
        });
    }

    public DownloadingModel(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public void attachPresenter(DownloadingContract.TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Looked up on each call rather than kept, and cast to DownloadRecordManager.
     */
    private DownloadRecordManager getManager() {
        return (DownloadRecordManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
    }

    @Override
    public List<ContentItem> getDownloadingTasks() {
        List<ContentItem> tasks = new ArrayList<>();
        List<ContentItem> records = getManager().queryUnfinishedRecords();
        // A null query result gives an empty list, never null.
        if (records == null) {
            return tasks;
        }
        for (ContentItem record : records) {
            // For example, itemId -1 keeps every record, while itemId 42 keeps only the records of
            // group 42.
            if (itemId < 0 || record.getGroupContentId() == itemId) {
                tasks.add(record);
            }
        }
        // The listener is hooked only when something is listed.
        if (!tasks.isEmpty()) {
            getManager().createBatch(tasks.toArray(new ContentItem[0])).setListener(listener);
        }
        return tasks;
    }

    /**
     * The presenter's resumeTasks: what the screen resumes (a row tapped while stopped, "download all").
     */
    @Override
    public void startTasks(List<ContentItem> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        DownloadRecordManager.DownloadBatch batch = getManager().createBatch(tasks.toArray(new ContentItem[0]));
        // The listener is set before starting, so the first callbacks already reach it.
        batch.setListener(listener);
        batch.startTasks();
    }

    /**
     * The presenter's pauseTasks: what the screen pauses (a row tapped while running, "pause all").
     */
    @Override
    public void pauseTasks(List<ContentItem> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        DownloadRecordManager.DownloadBatch batch = getManager().createBatch(tasks.toArray(new ContentItem[0]));
        for (ContentItem task : tasks) {
            // Only records the batch has a task wrapper for are paused; the others are skipped.
            DownloadManager2.DownloadTaskWrapper wrapper = batch.getTask(task);
            if (wrapper != null) {
                wrapper.pauseTask();
            }
        }
    }

    @Override
    public void cancelTasks(List<ContentItem> tasks) {
        getManager().deleteAll(tasks);
    }
}
