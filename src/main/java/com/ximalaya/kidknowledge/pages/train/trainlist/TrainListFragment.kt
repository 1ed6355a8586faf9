/*
 * Shows training tasks in one list that mixes three row types, each opening its own screen.
 * onCreateView builds on the base list, gives the adapter a backing ArrayList and registers
 * binders for ItemBean, Exam and ExamBean rows. The presenter loads the train list when the
 * activity is created and again on every resume. onLoadComplete then copies taskItems() into the
 * list, sets the footer from hasMore() and redraws, or it falls back to an empty layout.
 */
package com.ximalaya.kidknowledge.pages.train.trainlist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.ExamBean
import com.ximalaya.kidknowledge.bean.train.ItemBean
import com.ximalaya.kidknowledge.bean.train.TrainDataBean
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.pages.train.ExamListAdapter
import com.ximalaya.kidknowledge.pages.train.ExamAdapter
import com.ximalaya.kidknowledge.pages.train.TrainAdapter
import com.ximalaya.kidknowledge.pages.train.TrainContract
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity
import com.ximalaya.kidknowledge.pages.train.examlist.Exam

class TrainListFragment : BaseTaskListFragment(), TrainContract.TrainDataView {

    private var selectedId: Long? = null

    private var items: ArrayList<Any>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        items = ArrayList()
        // The adapter gets the same list instance that onLoadComplete later clears and refills, so
        // updates reach the adapter through this shared reference.
        mAdapter.items = items as ArrayList<Any>

        val trainBinder = TrainAdapter(activity as Activity)
        trainBinder.onItemClick = {
            startActivity(
                Intent(activity, TrainDetailActivity::class.java).apply {
                    putExtra("trainId", it.trainId)
                })
        }
        mAdapter.register(ItemBean::class.java, trainBinder)

        val exam2Binder = ExamListAdapter(activity as Activity)
        exam2Binder.onItemClickListener = {

            if (presenter?.mode() == 1) {
                it.examId?.let { eid ->
                    selectedId = eid
                    if (it.userExamResult == 5) {
                        // 当前测验结果
                        startActivity(Intent(context, ExamResultActivity::class.java).apply {
                            putExtra("extra_long_user_exam_id", it.userExamId)
                        })
                    } else {
                        startExamDetail(eid)
                    }
                }
            } else {
                selectedId = it.examId
                // A null userExamId counts as 0, so null or 0 opens the exam detail screen, while
                // 42 opens ExamResultActivity.
                if ((it.userExamId ?: 0L) <= 0L) {
                    it.examId?.let {
                        startExamDetail(it)
                    }
                } else {
                    startActivity(Intent(context, ExamResultActivity::class.java).apply {
                        putExtra("extra_long_user_exam_id", it.userExamId)
                    })

                }
            }
        }
        mAdapter.register(Exam::class.java, exam2Binder)

        val examBinder = ExamAdapter(activity as Activity)
        examBinder.onItemClick = {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("bily://common_web")
                ).apply {
                    putExtra("url", it.linkUrl)
                })
        }
        mAdapter.register(ExamBean::class.java, examBinder)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.loadTrainList()
    }

    override fun onResume() {
        super.onResume()
        presenter?.loadTrainList()
    }

    override fun onLoadComplete() {
        // A null presenter, or a null or empty taskItems() result, goes to onEmpty and leaves the
        // current list untouched.
        presenter?.taskItems()?.let {
            if (it.isNotEmpty()) {
                items!!.clear()
                items!!.addAll(it)
                // 设置数据状态完成 设置footer
                if (presenter?.hasMore() == true) {
                    mRecycleView.addFooter(1021)
                } else {
                    mRecycleView.addFooter(1010)
                }
                mAdapter.notifyDataSetChanged()
                return
            }
        }
        onEmpty()
    }

    override fun getTaskList(): List<Any> {
        // Returns a new empty list rather than null when no presenter is set.
        return presenter?.taskItems() ?: ArrayList<Any>()
    }

    private fun startExamDetail(examId: Long) {
        startActivity(Intent(context, ExamDetailActivity::class.java).apply {
            putExtra("extra_long_exam_id", examId)
        })
    }

    override fun onEmpty() {
        showErrorFragment(
            when (presenter?.pageType()) {
                0 -> R.layout.fragment_none_current_train
                1 -> R.layout.fragment_none_history_train
                else -> {
                    R.layout.fragment_none_current_train
                }
            }, null
        )
    }

    override fun showTrainData(trainDataBean: TrainDataBean?) {
        onLoadComplete()
    }


    override fun requestData() {
        presenter?.refresh()
    }

    override fun onRetry() {
        // Retry only shows the loading footer and redraws; it does not call the presenter.
        mRecycleView.showLoadingFooter()
        mAdapter.notifyDataSetChanged()
    }
}
