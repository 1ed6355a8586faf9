/*
 * Links the downloading list view to the model. start loads the task list and pushes it to the
 * view. Each pause, resume or delete hands the tasks to the model and then calls refreshList,
 * which asks the view to re-scan its own list instead of reloading. Every view call is skipped
 * while getView returns null.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import java.util.List;

/**
 * 下载列表Presenter（下载中）
 *
 */
public class DownloadingPresenter extends BasePresenter<DownloadingContract.TaskListView, DownloadingContract.Presenter> implements DownloadingContract.TaskListPresenter {

    public DownloadingPresenter(DownloadingContract.TaskListView view, DownloadingContract.Presenter entry) {
        super(view, entry);
    }

    @Override
    public void start() {
        // Starting loads the task list through loadTasks.
        loadTasks();
    }

    @Override
    public void resumeTasks(List<ContentItem> tasks) {
        getModel().startTasks(tasks);
        refreshList();
    }

    @Override
    public void pauseTasks(List<ContentItem> tasks) {
        getModel().pauseTasks(tasks);
        refreshList();
    }

    @Override
    public void deleteTasks(List<ContentItem> tasks) {
        getModel().cancelTasks(tasks);
        refreshList();
    }

    @Override
    public void loadTasks() {
        List<ContentItem> tasks = getModel().getDownloadingTasks();
        DownloadingContract.TaskListView view = getView();
        if (view != null) {
            // An empty or null list shows error 1001, and showTasks is still called afterwards
            // with that same list.
            if (tasks == null || tasks.size() == 0) {
                view.showError(1001, -1, "", null);
            }
            view.showTasks(tasks);
        }
    }

    @Override
    public void refreshList() {
        DownloadingContract.TaskListView view = getView();
        if (view != null) {
            // Nothing is re-read from the model here. The view only re-checks the items it already
            // holds.
            view.onLoadFinished();
        }
    }
}
