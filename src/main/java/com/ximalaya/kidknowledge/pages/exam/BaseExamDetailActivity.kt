/*
 * Hosts an exam screen that swaps one fragment in frameLayoutMain according to an ExamState held
 * by a subclass's view model. onCreate inflates the layout, makes the toolbar back arrow finish
 * the activity, and observes two LiveData. stateLiveData goes to onStateChanged, which picks the
 * loading, network-error, detail or no-permission fragment. Every examLiveData change sets
 * stateLiveData to ContentState. Subclasses supply the view model and both content fragments, and
 * may extend onStateChanged but must call super.
 */
package com.ximalaya.kidknowledge.pages.exam

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.common.NoPowerFragment
import com.ximalaya.kidknowledge.utils.lazy.WeakReferenceCache
import kotlinx.android.synthetic.main.activity_base_exam_detail.*

/**
 * 封装考试Exam展示通用代码
 */
abstract class BaseExamDetailActivity : AppCompatActivity() {

    private val networkErrorFactory = NetWorkErrorFragmentFactory()
    private val loadingFactory = LoadingFragmentFactory()
    private val placeholderLoadingFactory = PlaceholderLoadingFactory()

    /**
     * 抽象viewModel
     */
    protected abstract fun getViewModel(): ExamViewModelBase

    abstract fun getDetailFragment(): Fragment

    abstract fun getNoPowerFragment(): Fragment

    // textViewTitle comes from the inflated layout, so this works only after onCreate has called
    // setContentView.
    protected fun setTitleText(text: CharSequence?) {
        textViewTitle.text = text
    }

    protected fun getTitleText(): CharSequence? {
        return textViewTitle.text
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_exam_detail)
        setSupportActionBar(toolbar)
        // Hides the action bar's own title so that only textViewTitle shows the heading.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_back_gray));
        toolbar.setNavigationOnClickListener {
            this@BaseExamDetailActivity.finish();
        }
        // Observers run only while the activity is at least started, so states set during onCreate
        // are applied once it starts.
        getViewModel().stateLiveData.observe(this, object : Observer<ExamState?> {
            override fun onChanged(t: ExamState?) {
                onStateChanged(t)
            }
        });

        // Any change of the exam, even to null, forces ContentState, so the detail fragment is
        // shown again.
        getViewModel().examLiveData.observe(this, object : Observer<Exam?> {
            override fun onChanged(t: Exam?) {
                getViewModel().stateLiveData.value = ExamState.ContentState
            }
        });
    }

    /**
     * state状态改变，切换Fragment
     */
    @CallSuper
    protected open fun onStateChanged(state: ExamState?) {
        // ExamState is sealed, so this when covers every state plus null, and null changes
        // nothing.
        when (state) {
            ExamState.LoadingState -> showLoading()
            ExamState.ErrorState -> showNetworkError()
            ExamState.ContentState -> showFragment(getDetailFragment())
            ExamState.NoPowerState -> showFragment(getNoPowerFragment())
            null -> {}
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace removes whatever fragment was in frameLayoutMain. commit() schedules the
        // transaction rather than running it at once.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutMain, fragment).commit();
        // Only a NoPowerFragment receives the fixed no-permission title.
        if (fragment is NoPowerFragment) {
            fragment.setTitle("暂无权限查看该考试")
        }
    }

    private fun showNetworkError() {
        showFragment(networkErrorFactory.get())
    }

    private fun showLoading() {
        showFragment(loadingFactory.get())
    }

    // Overrides createValue of WeakReferenceCache with a new NetWorkErrorFragment, and
    // showNetworkError shows whatever get() returns.
    class NetWorkErrorFragmentFactory : WeakReferenceCache<NetWorkErrorFragment>() {
        override fun createValue() = NetWorkErrorFragment()

    }


    // Overrides createValue with a new LoadingFragment, and showLoading shows whatever get()
    // returns.
    class LoadingFragmentFactory : WeakReferenceCache<LoadingFragment>() {
        override fun createValue() = LoadingFragment()

    }

    class PlaceholderLoadingFactory : WeakReferenceCache<LoadingFragment>() {
        override fun createValue() = LoadingFragment()

    }
}
