/*
 * Task tab of the class detail screen, showing task entries and opening the matching screen when
 * one is tapped. It follows the same sequence as the lesson tab: register as the presenter's task
 * view, fetch tasks, then rebind on onTasksLoaded or show an empty page. Task routing lives in the
 * click listener set on the ClassTaskAdapter and is keyed by the entry's type; unknown types are
 * ignored.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.kidknowledge.bean.train.TrainDataBean
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassDetailContract
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity

class ClassTaskListFragment : BaseClassDetailListFragment(), ClassDetailContract.TaskView{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val res = super.onCreateView(inflater, container, savedInstanceState)
        val classTaskAdapter = ClassTaskAdapter(activity as Activity)
        classTaskAdapter.clickListener = {
            // 8: train, 9: exam, 15/16: web page, 20: hybrid page
            when (it.type) {
                8 -> {
                    startActivity(Intent(getActivity(), TrainDetailActivity::class.java).apply {
                        putExtra("trainId", it.item.trainId)
                    })
                }
                15, 16 -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
                    // Types 15 and 16 share one route, which passes the item's linkUrl to the
                    // in-app web page through a deep link.
                    intent.putExtra("url", it.item.linkUrl)
                    startActivity(intent)
                }
                9 -> {
                    // The result screen opens when examStatus is neither 0 nor 1, or when a result
                    // exists and is not 3. For example, status 1 with no result opens the exam
                    // detail, while status 1 with result 2 opens the result.
                    val intent = if ((it.item.examStatus != 1 && it.item.examStatus != 0)
                            || (it.item.userExamResult != null && it.item.userExamResult != 3)) {
                        Intent(activity, ExamResultActivity::class.java).
                                putExtra("extra_long_user_exam_id", it.item.userExamId)
                    } else {
                        Intent(context, ExamDetailActivity::class.java).apply {
                            putExtra("extra_long_exam_id", it.item.examId)
                        }
                    }
                    startActivity(intent)
                }
                20 -> {
                    // Skipped if the fragment has already left its activity.
                    activity?.let { activity ->
                        HybridActivity.start(activity, it.item.linkUrl)
                    }
                }
                else -> {}
            }}
        mAdapter.register(ClassTaskTypeBean::class.java, classTaskAdapter)
        return res
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel?.taskView = this
        viewModel?.fetchTasks()
    }

    override fun onTasksLoaded() {
        val taskList = viewModel?.getTaskTypes()
        // Empty or null tasks show the empty-task page; otherwise the footer code follows
        // isAllTasksLoaded.
        if (taskList != null && taskList.isNotEmpty()) {
            mAdapter.setItems(taskList)
            if (viewModel?.isAllTasksLoaded() == true)
                mRecycleView.addFooter(1021)
            else
                mRecycleView.addFooter(1010)
            mAdapter.notifyDataSetChanged()
        }
        else {
            showErrorFragment(R.layout.fragment_none_class_task, null)
        }
    }

    override fun showTaskData(trainData: TrainDataBean?) {
        // The train data argument is ignored, and the list is always rebuilt from the presenter's
        // task types.
        onTasksLoaded()
    }

    override fun reload() {
        viewModel?.fetchTasks()
    }
}
