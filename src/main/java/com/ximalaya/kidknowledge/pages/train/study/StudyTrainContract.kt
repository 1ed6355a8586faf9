/*
 * Defines the study train page's roles: a presenter that loads data and exposes its items and
 * count, and a view that supplies a lifecycle and receives callbacks.
 */
package com.ximalaya.kidknowledge.pages.train.study

import androidx.lifecycle.LifecycleOwner

interface StudyTrainContract {
    interface StudyTrainPresenter {
        fun loadData()
        fun refresh()
        val trainExamList: MutableList<Any?>
        val totalCount: Int
    }

    interface StudyTrainView {
        val lifecycleProvider: LifecycleOwner
        fun onDataLoaded()
        fun  reportLoadFinished()
    }
}
