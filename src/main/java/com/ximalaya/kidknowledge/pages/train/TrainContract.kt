/*
 * Declares the contract between the train screen's presenter and its views. TrainPresenter lists
 * the load, refresh and tab actions, and BaseView holds the shared loading and error calls.
 * TrainDataView and ExamView extend BaseView with callbacks for their own lists.
 */
package com.ximalaya.kidknowledge.pages.train

import android.view.View
import com.ximalaya.kidknowledge.bean.train.TrainDataBean

interface TrainContract {


	interface TrainPresenter {

		fun refreshExam(examId: Long?)

		fun loadTrainList()

        fun loadExamList()

        fun refresh()

		fun requestExamPage()

		fun switchToSecondaryTab()

		fun loadMore()

        fun restorePrimaryTab()
    }

	interface BaseView {

		fun setLoadingState(show: Boolean)

		fun showLoading()

		fun hideLoading()

        fun onRefresh()

		fun onRetry()

		/**
		 * 显示错误Ui
		 */
		fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)

        /**
		 * 隐藏错误Ui
		 */
		fun hideError()
    }

	interface TrainDataView : BaseView{

			fun showTrainData(trainData: TrainDataBean?)

			fun onLoadComplete()

        fun onEmpty()


    }
	interface ExamView : BaseView {
		fun onStart()

        fun removeExam(examId: Long)

        fun notifyListChanged()

        fun showNoExams()

        fun onSubmit()

    }


    /**
     * Receives the index of the chosen entry through onSelected.
     */
    interface ItemSelectListener {
        fun onSelected(position: Int);
    }
}
