/*
 * Shows the user's collected topics as a paged list inside a parent fragment, driven by a
 * fragment-scoped CollectTopicViewModel. beforeView must run before initViews, because initViews
 * reads the parent's MainStudyViewModel for the topic type; type 1 is used when there is no
 * parent. The first page is requested in initViews and later pages come from the load-more
 * listener. Each loadResult update refreshes the list and empty view, hides the activity's loading
 * dialog and, when the parent's current tab is 2, tells the parent whether any topics exist.
 * Actions sent by the parent are executed against the host activity, and then the first page is
 * reloaded.
 */
package com.ximalaya.kidknowledge.pages.main.study.topic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity
import com.ximalaya.kidknowledge.app.base.ActivityAction
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment
import com.ximalaya.kidknowledge.databinding.CollectListBinding
import com.ximalaya.kidknowledge.pages.main.study.MainStudyViewModel
import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap

/**
 * 我的收藏 tab.
 */
class CollectTopicFragment : BaseBindingFragment<CollectListBinding>() {
    companion object {
        /**
         * Returns a new instance with no arguments, since the fragment reads everything it needs
         * from view models.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            return CollectTopicFragment()
        }
    }

    /**
     * Assigned in beforeView; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel : CollectTopicViewModel

    //父ViewModel
    private var parentViewModel: MainStudyViewModel? = null

    /**
     * Stays null if initViews runs with no context, so each call on it is null-safe.
     */
    private var adapter: CollectTopicAdapter? = null

    override val layout: Int
        get() = R.layout.fragment_collect_list

    override fun beforeView(savedInstanceState: Bundle?) {
        // Scoped to this fragment, so each instance keeps its own list and paging state.
        viewModel = ViewModelProviders.of(this).get(CollectTopicViewModel::class.java)
        //初始化父ViewModel
        parentFragment?.let {
            // Scoped to the parent fragment, so this view model is shared with the parent.
            parentViewModel = ViewModelProviders.of(it).get(MainStudyViewModel::class.java)
        }
    }

    override fun initViews() {
        mBinding.tvNoData.text = "您还没有收藏专辑"
        //配置刷新控件
        mBinding.refreshLayout.c(false)
        mBinding.refreshLayout.b(true)
        mBinding.refreshLayout.f(true)
        context?.run {
            adapter = CollectTopicAdapter(this, viewModel)
            mBinding.rvList.layoutManager = LinearLayoutManager(this)
            mBinding.rvList.adapter = adapter
        }
        // Observers are registered before the first request so its result is not missed.
        observeViewModel()
        //收藏专辑类型从传入获取
        viewModel.getAllCollectTopic(parentViewModel?.type() ?: 1,false)
        mBinding.refreshLayout.setOnLoadMoreListener {
            //收藏专辑类型从传入获取
            viewModel.getAllCollectTopic(parentViewModel?.type() ?: 1, true)
        }
    }

    override fun onResume() {
        // Reports again on resume, because the parent may have shown another tab since the last
        // load.
        super.onResume()
        //通知父页面当前是否有收藏数据
        parentViewModel?.hasData()?.set(viewModel.topicList().size > 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeViewModel() {
        //更新数据
        viewModel.loadResult().observe(this, Observer {
            // Only a result of 0 refreshes the adapter; View.VISIBLE is also 0, so the same value
            // hides the empty text on the next line, and any other value shows it.
            if (it == 0) {
                adapter?.notifyDataSetChanged()
            }
            mBinding.tvNoData.visibility = if (it == View.VISIBLE) View.GONE else View.VISIBLE
            mBinding.refreshLayout.d()
            (activity as BaseLoaderActivity<*>).hideLoadingDialog()
            //通知父页面当前是否有收藏数据
            if(parentViewModel?.currentTab() == 2) {
                parentViewModel?.hasData()?.set(viewModel.topicList().size > 0)
            }
        })
        //控制加载更多
        viewModel.hasMore().observe(this, Observer {
            mBinding.refreshLayout.t(it)
        })

        //执行父ViewModel下发的动作后重新加载
        parentViewModel?.actionEvent()?.observe(viewLifecycleOwner, Observer<ActivityAction<BaseLoaderActivity<out ToolBarBaseWrap>>> {
            it.execute(activity as BaseLoaderActivity<out ToolBarBaseWrap>?)
            viewModel.getAllCollectTopic(parentViewModel?.type() ?: 1,false)
        })
    }
}
