/*
 * Shows a paged list of collected courses or books, picked by the page_type argument, and keeps
 * the parent fragment's view model informed. beforeView gets this fragment's own view model and,
 * when nested, the parent's shared one; initViews then binds the list, starts observing and
 * requests the first page with the parent's queryType, or 1 without a parent. Results come back
 * through refreshState and moreData, which redraw the list, toggle the empty hint and update the
 * parent's hasCollection flag.
 */
package com.ximalaya.kidknowledge.pages.main.study.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment
import com.ximalaya.kidknowledge.databinding.CollectListBinding
import com.ximalaya.kidknowledge.pages.main.study.MainStudyFragment
import com.ximalaya.kidknowledge.pages.main.study.MainStudyViewModel
import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap

class CollectCourseOrBookFragment : BaseBindingFragment<CollectListBinding>() {

    /**
     * Scoped to this fragment, so each instance keeps its own list; it must be set in beforeView
     * before initViews reads pageType.
     */
    lateinit var viewModel: CourseOrBookViewModel
    /**
     * Stays null without a parent fragment, so every use either falls back to 1 or is skipped.
     */
    private var parentViewModel: MainStudyViewModel? = null
    private var adapter: CourseOrBookAdapter? = null

    override fun beforeView(saveInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(CourseOrBookViewModel::class.java)
        val parent = this.parentFragment
        if (parent != null) {
            parentViewModel = ViewModelProviders.of(parent).get(MainStudyViewModel::class.java)
        }
        // The fallback 1 applies only when arguments is null; a bundle lacking the key yields 0
        // from getInt.
        viewModel.pageType = arguments?.getInt("page_type") ?: 1
    }

    override fun initViews() {
        mBinding.tvNoData.text = if (viewModel.pageType == MainStudyFragment.PAGE_ADAPTER) "您还没有收藏课程" else "您还没有收藏书籍"
        mBinding.refreshLayout.c(false)
        mBinding.refreshLayout.b(true)
        mBinding.refreshLayout.f(true)
        // Without a context the adapter stays null, so later notifyDataSetChanged calls are
        // skipped.
        context?.let {
            adapter = CourseOrBookAdapter(it, viewModel)
            mBinding.rvList.layoutManager = LinearLayoutManager(it)
            mBinding.rvList.adapter = adapter
        }
        observeViewModel()
        // Passed false here and after parent actions, and true only from load-more.
        viewModel.getData(parentViewModel?.queryType ?: 1, false)
        mBinding.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.getData(parentViewModel?.queryType ?: 1, true)
            }
        })
    }

    /**
     * Republishes on every resume; pages other than type 1 always report false.
     */
    override fun onResume() {
        super.onResume()
        parentViewModel?.hasCollection?.set(
            if (viewModel.pageType == 1) viewModel.dataList.size > 0 else false
        )
    }

    override fun getLayout(): Int {
        return R.layout.fragment_collect_list
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        // A value of 0 redraws the list and hides the empty hint; any other value, say 1, shows
        // the hint and leaves the old rows drawn.
        viewModel.refreshState.observe(this, Observer { refresh ->
            if (refresh == 0) {
                adapter?.notifyDataSetChanged()
            }

            mBinding.tvNoData.visibility = if (refresh != 0) View.VISIBLE else View.GONE
            mBinding.refreshLayout.d()
            (activity as BaseLoaderActivity<out ToolBarBaseWrap>).hideLoadingDialog()

            // Only the type-1 page, and only while the parent's currentTab is 0, updates
            // hasCollection here.
            if (viewModel.pageType == 1 && parentViewModel?.currentTab == 0) {
                parentViewModel?.hasCollection?.set(viewModel.dataList.size > 0)
            }
        })

        viewModel.moreData.observe(this, Observer { isMoreData ->
            mBinding.refreshLayout.t(isMoreData)
        })

        // Each parent action runs against the host activity, then the list reloads from the start
        // with the current queryType.
        parentViewModel?.actionEvent?.observe(this, Observer { action ->
            action.execute(activity as BaseLoaderActivity<out ToolBarBaseWrap>?)
            viewModel.getData(parentViewModel?.queryType ?: 1, false)
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): Fragment {
            val fragment = CollectCourseOrBookFragment()
            val bundle = Bundle()
            // Writes the key that beforeView reads back.
            bundle.putInt("page_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
