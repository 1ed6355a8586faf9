/*
 * Declares the contracts between the class detail screen and ClassDetailPresenter. The presenter
 * implements ClassDetailActions and calls back into a ClassDetailView for the header, and into
 * TaskView or LessonView for the two tab lists, which share LoadingView's loading, error and
 * load-more callbacks.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import android.view.View
import com.ximalaya.kidknowledge.bean.train.TrainDataBean

interface ClassDetailContract {
    interface ClassDetailView {
        fun showLoading()
        fun hideLoading()
        fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)
        fun hideError()
        fun renderDetail()
        fun showContent()
    }

    interface ClassDetailActions {
        fun loadDetail()
        fun fetchDetail()
        fun fetchTasks()
        fun fetchLessons()
        fun loadMore()
    }

    interface LoadingView {
        fun showLoading()
        fun hideLoading()
        /**
         * click is the retry action; the presenter passes one that hides the error and runs the
         * same fetch again.
         */
        fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)
        fun hideError()
        fun setLoadingMore(isLoadingMore: Boolean)
        fun onLoadFinished()
        fun onLoadMoreFailed()
    }

    interface TaskView : LoadingView {
        fun showTaskData(data: TrainDataBean?)
        fun onTasksLoaded()
    }

    interface LessonView : LoadingView {
        fun onLessonsLoaded()
        fun onMoreLessonsLoaded()
    }
}
