package com.ximalaya.kidknowledge.pages.downloading;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import java.util.List;

/**
 * 下载中: the queue screen, its presenter and the model over the download records.
 */
public interface DownloadingContract {

    interface TaskListPresenter extends com.ximalaya.kidknowledge.Presenter {
        void resumeTasks(List<ContentItem> tasks);//继续下载

        void pauseTasks(List<ContentItem> tasks);//暂停

        void deleteTasks(List<ContentItem> tasks);//删除

        void loadTasks();//加载列表

        void refreshList();
    }

    /**
     * The model the presenter is built with.
     */
    interface Presenter extends com.ximalaya.kidknowledge.Model<TaskListPresenter> {
        List<ContentItem> getDownloadingTasks();

        void startTasks(List<ContentItem> tasks);

        void pauseTasks(List<ContentItem> tasks);

        void cancelTasks(List<ContentItem> tasks);
    }

    interface TaskListView extends BaseView<Object> {
        void showTasks(List<ContentItem> tasks);

        void showMessage(int errorCode, String msg);

        void onLoadFinished();
    }
}
