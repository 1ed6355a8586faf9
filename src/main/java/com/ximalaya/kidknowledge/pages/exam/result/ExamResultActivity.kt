/*
 * Shows the result of one exam attempt. onCreate attaches an observer to the view model's resultId
 * before assigning the id read from the intent extra. That observer requests the answer data. The
 * outcome is written to stateLiveData and examLiveData, which the base class receives through
 * getViewModel. Retrying re-assigns resultId, so the observer fires again.
 */
package com.ximalaya.kidknowledge.pages.exam.result

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.common.NoPowerFragment
import com.ximalaya.kidknowledge.pages.exam.BaseExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.ExamState
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase
import com.ximalaya.kidknowledge.utils.lazy.SoftReferenceCache

class ExamResultActivity : BaseExamDetailActivity(), NetWorkErrorFragment.ErrorActionListener {
    override fun getViewModel(): ExamViewModelBase = showNetworkError()
    /**
     * Assigning the same value still notifies observers, because LiveData dispatches on every set
     * regardless of equality, so the request below runs again.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // 重新触发加载
        showNetworkError().resultId.value = showNetworkError().resultId.value
    }

    companion object {
        const val EXTRA_USER_EXAM_ID = "extra_long_user_exam_id"
    }

    private val fragmentFactory = ExamResultFragmentFactory()

    override fun getDetailFragment(): Fragment = fragmentFactory.get()


    override fun getNoPowerFragment(): Fragment {
        return NoPowerFragment.newInstance(true)
    }

    protected fun showNetworkError(): ExamResultViewModel {
        // ViewModelProviders scopes the model to this activity, so every call returns the same
        // instance while the activity lives.
        return ViewModelProviders.of(this).get(ExamResultViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText("考试结果")

        showNetworkError().resultId.observe(this, Observer { resultId ->
            if (resultId == null) {
                Toast.makeText(this, "考试id异常，请在考试列表中查看", Toast.LENGTH_SHORT).show()
                finish()
                return@Observer
            }

            // 加载考试数据
            showNetworkError().stateLiveData.value = ExamState.LoadingState
            // The subscription is disposed at ON_DESTROY. Work runs on the io scheduler and
            // results arrive on the main thread, so the LiveData values can be set directly.
            Exam.requestExamAnswer(resultId, true)
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer<com.ximalaya.kidknowledge.bean.exam.Exam> { exam ->

                    showNetworkError().stateLiveData.value = ExamState.ContentState
                    showNetworkError().examLiveData.value = exam

                }, io.reactivex.functions.Consumer<kotlin.Throwable> { throwable ->
                    showNetworkError().stateLiveData.value = ExamState.ErrorState
                    // On failure only the state changes; examLiveData keeps any exam loaded
                    // earlier.
                    throwable.printStackTrace()

                })
        })

        // A missing extra, or one put as null, yields null, so the observer shows the message and
        // finishes.
        showNetworkError().resultId.value = intent.getSerializableExtra(EXTRA_USER_EXAM_ID) as? Long
    }

    class ExamResultFragmentFactory : SoftReferenceCache<Fragment>() {

        override fun createValue(): Fragment {
            return createResultFragment()
        }

        protected fun createResultFragment(): ExamResultFragment {

            return ExamResultFragment()
        }
    }
}
