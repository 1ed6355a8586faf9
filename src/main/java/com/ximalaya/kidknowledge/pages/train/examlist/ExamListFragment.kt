/*
 * Shows exam rows in the list screen that BaseTaskListFragment builds, with all data taken from
 * the presenter. onCreateView registers the row adapters, onActivityCreated starts loading, and
 * showExamList or onSubmit copy the presenter's list into mAdapter or swap in an empty-state
 * layout. A click opens either ExamResultActivity or ExamDetailActivity and sets pendingExamId, so
 * the next onResume requests the exam page once more.
 */
package com.ximalaya.kidknowledge.pages.train.examlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.pages.train.TrainContract
import com.ximalaya.kidknowledge.pages.train.trainlist.BaseTaskListFragment

class ExamListFragment : BaseTaskListFragment(), TrainContract.ExamView {
    // Exam opened from the list; the list is reloaded once the fragment resumes
    private var pendingExamId: Long? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // ExamList items use the title adapter; Exam items get the clickable adapter below.
        mAdapter.register(ExamList::class.java, ExamTitleAdapter(activity as Activity))
        ExamListAdapter(activity as Activity).let { it ->
            it.itemClickListener = {
                // 0: current exams, 1: exam history
                when (presenter?.getExamType()) {
                    0 -> {
                        // A row with a null examId does nothing and leaves pendingExamId
                        // unchanged.
                        it.examId?.apply {
                            pendingExamId = this
                            // A null userExamResult counts as 0. Only an explicit 5 opens the
                            // result screen with userExamId, so null, 0 or 3 all open the detail
                            // screen instead.
                            if ((it.userExamResult ?: 0) == 5) {
                                val intent = Intent(this@ExamListFragment.context, ExamResultActivity::class.java)
                                intent.putExtra("extra_long_user_exam_id", it.userExamId)
                                startActivity(intent)
                            } else {
                                openExamDetail(this)
                            }
                        }
                    }
                    1 -> {
                        // This is set even when examId is null, and a null value means onResume
                        // skips the reload.
                        pendingExamId = it.examId
                        // A null userExamId counts as 0. For example, 12 opens the result screen,
                        // while 0 or null falls back to the detail screen, and only when examId is
                        // present.
                        if ((it.userExamId ?: 0L) > 0L) {
                            val intent = Intent(this@ExamListFragment.context, ExamResultActivity::class.java)
                            intent.putExtra("extra_long_user_exam_id", it.userExamId)
                            startActivity(intent)
                        } else {
                            it.examId?.apply { openExamDetail(this) }
                        }
                    }
                }
            }
            mAdapter.register(Exam::class.java, it)
        }

        return view
    }

    private fun openExamDetail(examId: Long) {
        val intent = Intent(context, ExamDetailActivity::class.java)
        intent.putExtra("extra_long_exam_id", examId)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the presenter is null, nothing is loaded.
        presenter?.loadExamList()
    }

    fun showExamList() {
        val data = presenter?.getExamList()
        // A null presenter and an empty list both end in showNoExams.
        if (!data.isNullOrEmpty()) {
            mAdapter.items = data
            // The footer id depends on isExamFinished; a false result or a null presenter gives
            // 1010.
            if (presenter?.isExamFinished() == true) mRecycleView.addFooter(1021)
            else mRecycleView.addFooter(1010)
            notifyListChanged()
        }else {
            showNoExams()
        }
    }

    override fun showNoExams() {
        // Type 1 picks the history layout; any other value, null included, picks the current-exams
        // layout.
        showErrorFragment(
            if (presenter?.getExamType() == 1) R.layout.fragment_none_history_exam
            else R.layout.fragment_none_current_exam,
            null
        )
    }

    override fun onSubmit() = showExamList()

    override fun getTaskList(): MutableList<Any> {
        // Returns a new empty list when there is no presenter.
        return presenter?.getTrainList() ?: mutableListOf()
    }

    override fun requestData() {
        presenter?.requestExamPage()
    }

    override fun onResume() {
        super.onResume()
        // This reloads only after an exam row was opened. It is then cleared so later resumes do
        // not reload.
        pendingExamId?.apply { requestData() }
        pendingExamId = null
    }

    override fun removeExam(examId: Long) {
        // Using the iterator allows removal during the loop. Non-Exam items are skipped, only the
        // first match is removed, and with no match the list is not refreshed.
        val iterator = mAdapter.items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            (item as? Exam)?.apply {
                if (this.examId == examId) {
                    iterator.remove()
                    notifyListChanged()
                    return@removeExam
                }
            }
        }
    }

    override fun onRetry() {
        mRecycleView.showLoadingFooter()
        notifyListChanged()
    }

    override fun notifyListChanged() {
        // Redraws the whole list, since no item positions are tracked.
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
