/*
 * Builds the study page: the fragment takes a fragment-scoped MainStudyViewModel and binds it to
 * the layout. It wires a refresh layout, a one-row task list and a tabbed pager, then subscribes
 * to four LiveData streams and starts five loads. Pull-to-refresh and error reload repeat all five
 * loads, while returning to the page reloads only tabs, progress and banner. Page start and end
 * tracking are paired across onStart/onStop and hide/show. initViews reads the lateinit viewModel,
 * so beforeView must already have assigned it or the access throws.
 */
package com.ximalaya.kidknowledge.pages.main.study

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.base.ActivityAction
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment
import com.ximalaya.kidknowledge.databinding.FragmentMainStudyBinding
import com.ximalaya.kidknowledge.pages.main.study.bean.MainStudyInfoBean
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean
import com.ximalaya.kidknowledge.utils.ChartUtils
import com.ximalaya.kidknowledge.utils.ViewUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout
import kotlin.jvm.JvmStatic
import me.jessyan.autosize.AutoSize

class MainStudyFragment : BaseBindingFragment<FragmentMainStudyBinding>() {

    lateinit var viewModel: MainStudyViewModel
    lateinit var pageAdapter: MainStudyPagerAdapter
    /**
     * Nullable because it is created only when an activity is attached in initViews; until then
     * task updates reach no adapter.
     */
    var taskAdapter: MainStudyTaskAdapter? = null

    companion object {
        @JvmStatic
        val firstTab = 1

        @JvmStatic
        val secondTab = 2

        @JvmStatic
        val thirdTab = 3

        @JvmStatic
        fun newInstance(): Fragment {
            return MainStudyFragment()
        }
    }

    /**
     * Application init and the density conversion against a 375 design width run before
     * super.onCreate; with no attached activity the conversion is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        MainApplication.initialize()
        activity?.let {
            AutoSize.autoConvertDensity(it, 375f, true)
        }
        super.onCreate(savedInstanceState)
    }

    override fun beforeView(savedInstanceState: Bundle?) {
        // Scoping to this fragment keeps the same view model across configuration changes, and
        // handing it to the binding lets layout expressions read it.
        viewModel = ViewModelProviders.of(this).get(MainStudyViewModel::class.java)
        mBinding.viewModel = viewModel
    }

    override fun getLayout(): Int {
        return R.layout.fragment_main_study
    }

    override fun initViews() {
        // The status bar height is added as top padding so the content starts below the status
        // bar, on Lollipop and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context?.let {
                mBinding.flStatusBar.setPadding(0, ChartUtils.getStatusBarHeight(it), 0, 0)
            }
        }

        mBinding.refreshLayout.c(true)
        mBinding.refreshLayout.b(false)
        // post defers this call to the view's message queue, so it runs after the current setup
        // has finished.
        mBinding.refreshLayout.post({
            mBinding.refreshLayout.f()
        })

        ViewUtils.setTopMargin(mBinding.headerView, 20)

        activity?.let {
            taskAdapter = MainStudyTaskAdapter(it, viewModel)
            // One span laid out horizontally gives a single row that scrolls sideways.
            mBinding.rvUndoneTask.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
            mBinding.rvUndoneTask.adapter = taskAdapter
        }

        pageAdapter = MainStudyPagerAdapter(childFragmentManager)
        mBinding.viewpager.adapter = pageAdapter
        // Tabs are generated from the pager adapter's pages, so the adapter must be set first.
        mBinding.tabLayout.setupWithViewPager(mBinding.viewpager)

        // Observers are registered before the first five loads; onResume skips its reload on this
        // first pass.
        observeViewModel()
        viewModel?.loadInfo()
        viewModel?.loadTasks()
        viewModel?.loadTabs()
        viewModel?.loadProgress()
        viewModel?.loadBanner()

        mBinding.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                viewModel?.loadInfo()
                viewModel?.loadTasks()
                viewModel?.loadTabs()
                viewModel?.loadProgress()
                viewModel?.loadBanner()
                // Each refresh also queues an action on the view model's pending actions.
                viewModel?.pendingActions?.addAction(object : ActivityAction<BaseLoaderActivity<out ToolBarBaseWrap>> {
                    override fun execute(activity: BaseLoaderActivity<out ToolBarBaseWrap>) {
                    }

                })
            }
        })

        mBinding.loadingLayout.setOnReloadListener(object : LoadingLayout.OnReloadListener {
            override fun onReload(v: View?) {
                viewModel?.loadInfo()
                viewModel?.loadTasks()
                viewModel?.loadTabs()
                viewModel?.loadProgress()
                viewModel?.loadBanner()
                // When pendingActions runs this action with an activity, the loading layout's
                // status is set to 3.
                viewModel?.pendingActions?.addAction(object : ActivityAction<BaseLoaderActivity<out ToolBarBaseWrap>> {
                    override fun execute(activity: BaseLoaderActivity<out ToolBarBaseWrap>) {
                        mBinding.loadingLayout.status = 3
                    }

                })
            }
        })

        mBinding.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only the selected index matters; it is forwarded to selectTab, and the scroll
            // callbacks are left empty.
            override fun onPageSelected(position: Int) {
                viewModel?.selectTab(position)
            }
        })
    }

    /**
     * The first onResume follows the loads in initViews, so skipping it avoids requesting tabs,
     * progress and banner twice; later resumes refresh those three, not info or tasks.
     */
    var isFirstLoad = true
    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            viewModel?.loadTabs()
            viewModel?.loadProgress()
            viewModel?.loadBanner()
        }
        isFirstLoad = false
    }

    override fun onStart() {
        super.onStart()
        UbtTracker.onPageStart(37139, "learn", HashMap<String, String>().apply {
            put("currPage", "learn")
        })
    }

    override fun onStop() {
        super.onStop()
        UbtTracker.onPageEnd(37140, HashMap<String, String>().apply {
            put("currPage", "learn")
        })
    }

    /**
     * Hide and show through fragment transactions do not call onStart/onStop, so tracking and the
     * three-part reload are repeated here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            UbtTracker.onPageStart(37139, "learn", HashMap<String, String>().apply {
                put("currPage", "learn")
            })

            viewModel?.loadTabs()
            viewModel?.loadProgress()
            viewModel?.loadBanner()
        } else {
            UbtTracker.onPageEnd(37140, HashMap<String, String>().apply {
                put("currPage", "learn")
            })
        }
    }

    fun observeViewModel() {
        viewModel.infoLiveData.observe(this, Observer {
            fun updateInfo(it: MainStudyInfoBean?) {
                mBinding.info = it
            }
            updateInfo(it)
        })

        viewModel.taskList.observe(this, Observer {
            fun updateTasks(it: List<StudyTaskBean>?) {
                // Null and empty both show the empty view: for null, it?.isEmpty() is null and
                // null != false is true. An empty list leaves the adapter holding its previous
                // tasks.
                mBinding.flEmpty.visibility = if (it?.isEmpty() != false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (it?.isNotEmpty() == true) {
                    taskAdapter?.setTasks(it)
                }
            }
            updateTasks(it)
        })

        viewModel.loadingStatus.observe(this, Observer {
            fun updateLoadingStatus(it: Int?) {
                // Every loading status emission calls c() on the refresh layout and sets the
                // loading layout status, with null mapped to 0.
                mBinding.refreshLayout.c()
                mBinding.loadingLayout.status = it ?: 0

            }
            updateLoadingStatus(it)
        })

        viewModel.progressMap.observe(this, Observer {
                fun updateProgress(it: Map<Int, Int>?) {
                    // The map itself is ignored; setting the view model on the binding again
                    // triggers a rebind, so expressions that read progress are re-evaluated.
                    mBinding.viewModel = viewModel
                }
                updateProgress(it)
            })

    }

    /**
     * Both return constants; the 375 design width matches the value passed to AutoSize in
     * onCreate.
     */
    fun isRefreshEnabled() = true

    /**
     * 屏幕方案尺寸，单位dp(px)
     */
    fun getDesignWidth() = 375f
}
