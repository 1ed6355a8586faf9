/*
 * Shows one exam's details, loaded by the id passed in the launch intent. The id lives in
 * ExamDetailViewModel.examId. Every value set there, including the same id set again on retry,
 * makes the observer set LoadingState and call Exam.requestExam. On success the result fills
 * examLiveData and clears status. Server code -6 gives NoPowerState, any other failure gives
 * ErrorState, and every failure sets status to 加载失败. The observer must be registered before
 * loadExamFromIntent sets the first id.
 */
package com.ximalaya.kidknowledge.pages.exam.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.common.NoPowerFragment
import com.ximalaya.kidknowledge.pages.exam.BaseExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.ExamState
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase
import com.ximalaya.kidknowledge.utils.lazy.WeakReferenceCache
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ExamDetailActivity : BaseExamDetailActivity(), NetWorkErrorFragment.ErrorActionListener {

    private val detailFragmentFactory: ExamDetailFragmentFactory = ExamDetailFragmentFactory()

    public override fun getViewModel(): ExamViewModelBase {
        return detailViewModel()
    }

    /**
     * 重载方法:考试重新加载，所对应的 ExamId值已经存在啊，需要重新操作
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // Reassigning the current id sends it to the examId observer again, which reloads the
        // exam. If no id was ever set, the observer receives null and closes the activity.
        detailViewModel().examId.value = detailViewModel().examId.value;
    }

    override fun getDetailFragment(): Fragment {
        return detailFragmentFactory.get();
    }

    override fun getNoPowerFragment(): Fragment {
        return NoPowerFragment.newInstance(true)
    }

    companion object {
        /**
         * exam id
         */
        const val EXTRA_LONG_EXAM_ID = "extra_long_exam_id"
    }

    /**
     * ViewModelProviders scopes the view model to this activity, so every call returns the same
     * instance, and that instance survives configuration changes.
     */
    protected fun detailViewModel(): ExamDetailViewModel {
        return ViewModelProviders.of(this).get(ExamDetailViewModel::class.java);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, which inflates the layout that holds the title view.
        setTitleText("考试详情");

        detailViewModel().examId.observe(this, object : Observer<Long?> {
            override fun onChanged(t: Long?) {
                var examId = t
                detailViewModel().stateLiveData.value = ExamState.LoadingState;
                // An intent id of -1 never reaches this point. So null arrives only when null
                // itself is set on examId, for example by a retry before any id was set.
                if (examId == null) {
                    // 非法代码逻辑，关闭activity
                    LogUtils.error(
                            ExamDetailActivity::class.java.simpleName,
                            "!!!!!!!!!!!!!!!!!!!!没有examId， 关闭activity!!!!!!!!!!!!!!!");

                    ToastUtils.messageToast(this@ExamDetailActivity, "没有考试数据,请刷新重试", 0)
                    this@ExamDetailActivity.finish()
                    return;
                }

                // bindUntilEvent ties the request to this activity's destroy event, so results are
                // not handled after it is gone.
                Exam.requestExam(examId).observeOn(AndroidSchedulers.mainThread())
                        .compose(AndroidLifecycle.createLifecycleProvider(this@ExamDetailActivity).bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer { t ->
                            detailViewModel().stateLiveData.value = ExamState.ContentState
                            // Setting the exam also makes the base activity's observer set
                            // ContentState again.
                            detailViewModel().examLiveData.value = t
                            detailViewModel().status.value = null
                        },
                                Consumer { t ->
                                    when (t) {
                                        is ServerErrorWrapperException -> {
                                            // Server code -6 is treated as no permission and shows
                                            // the no-permission fragment. Other server codes show
                                            // the error fragment, whose action reloads through
                                            // onActionClicked.
                                            if (t.serverRetCode == -6) {
                                                /*无权限*/
                                                detailViewModel().stateLiveData.value = ExamState.NoPowerState
                                                detailViewModel().status.value = "加载失败"
                                            } else {
                                                detailViewModel().stateLiveData.value = ExamState.ErrorState
                                                detailViewModel().status.value = "加载失败"
                                            }

                                        }
                                        else -> {
                                            //网络出错,可能数据出错
                                            detailViewModel().stateLiveData.value = ExamState.ErrorState
                                            detailViewModel().status.value = "加载失败"
                                        }

                                    }
                                }
                        );
            }
        })


        loadExamFromIntent(intent)
    }

    private fun loadExamFromIntent(intent: Intent) {
        //获取到exam
        var examId: Long = intent.getLongExtra(EXTRA_LONG_EXAM_ID, -1);
        if (examId == -1L) {
            return;
        }
        detailViewModel().examId.value = examId
    }

    /**
     * Overrides createValue with a new ExamDetailFragment, and getDetailFragment returns whatever
     * get() gives.
     */
    class ExamDetailFragmentFactory : WeakReferenceCache<ExamDetailFragment>() {
        override fun createValue() = ExamDetailFragment()

    }
}
