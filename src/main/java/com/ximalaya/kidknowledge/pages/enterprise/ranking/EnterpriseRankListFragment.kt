/*
 * Shows one ranking list whose page type comes from the fragment arguments, loading through
 * RankListViewModel and rendering with RankListAdapter. Switching radio buttons changes the rank
 * type, then resets the view model and reloads it, while reload and pull-to-refresh only call
 * loadData. Results arrive through LiveData observers, which update the loading layout, bind the
 * chart entry and forward actions to the host activity.
 */
package com.ximalaya.kidknowledge.pages.enterprise.ranking

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.base.ActivityAction
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment
import com.ximalaya.kidknowledge.databinding.RankListBinding
import com.ximalaya.kidknowledge.pages.enterprise.entry.CommonChartEntry
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout

class EnterpriseRankListFragment : BaseBindingFragment<RankListBinding>() {
    private var rankAdapter: RankListAdapter? = null
    private var rankType = 0

    override fun beforeView(savedInstanceState: Bundle?) {
        // Assigns the lateinit viewModel that initViews and observeViewModel read; reading it
        // before this point throws.
        viewModel = ViewModelProviders.of(this).get(RankListViewModel::class.java)
        mBinding.vm = viewModel
        arguments?.let {
            // A missing pageType string becomes "0", matching the newInstance default; with no
            // arguments at all, the view model keeps its own value.
            viewModel.pageType = it.getString("pageType") ?: "0"
        }
    }

    override fun getLayout() = R.layout.common_list_layout

    override fun initViews() {
        mBinding.loadingLayout.setUiConfig(LoadingLayout.UiConfig.create()
                .emptyText("暂无榜单").emptyDesc("").emptyImage(R.drawable.ic_rank_empty))
        context?.let {
            // The adapter is created only while a context is attached; otherwise rankAdapter stays
            // null and later setData calls are skipped.
            rankAdapter = RankListAdapter(it, viewModel, viewModel.pageType)
            mBinding.rvList.layoutManager = LinearLayoutManager(it)
            mBinding.rvList.adapter = rankAdapter
        }

        mBinding.loadingLayout.setStatus(0)
        mBinding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId != R.id.rb1){
                viewModel.changeRankType(3)
                rankType = 1
            }else{
                viewModel.changeRankType(2)
                rankType = 0
            }
            viewModel.reset()
            mBinding.loadingLayout.setStatus(3)
            viewModel.loadData()
        }

        mBinding.loadingLayout.setOnReloadListener(object : LoadingLayout.OnReloadListener {
            override fun onReload(v: View?) {
                mBinding.loadingLayout.setStatus(3)
                viewModel.loadData()
            }
        })

        mBinding.refreshLayout.setOnRefreshListener(OnRefreshListener {
            viewModel.loadData()
        })
        observeViewModel()
        viewModel.loadData()
    }

    private fun observeViewModel() {
        viewModel.loadStatus.observe(this, Observer<Int> {
            mBinding.loadingLayout.setStatus(it)
            mBinding.refreshLayout.c()
            // Every status update, failures included, also hides the host's loading dialog when
            // the host is a BaseBindingActivity.
            val activity = activity
            if(activity is BaseBindingActivity<*>) activity.hideLoadingDialog()
        })

        viewModel.chartEntry.observe(this, Observer<CommonChartEntry> {
            val targets = it.targets
            // A null or empty target list sets status 1 and leaves the earlier binding and adapter
            // data as they were.
            if (targets?.isNotEmpty() != true) {
                mBinding.loadingLayout.setStatus(1)
            } else {
                mBinding.entry = it
                it.targets?.let { list -> rankAdapter?.setData(list) }
            }
        })

        viewModel.activityAction.observe(this, Observer {
            // The action is cast unchecked to ActivityAction<BaseBindingActivity<*>> and runs only
            // when the host is a BaseBindingActivity and the value is an ActivityAction.
            it?.let {
                (activity as?  BaseBindingActivity<*> )?.let {activity ->
                    (it as? ActivityAction<BaseBindingActivity<*>>)?.execute(activity)
                }
            }
        })
    }

    lateinit var viewModel: RankListViewModel
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object Factory {
        /**
         * Stores pageType under the "pageType" key that beforeView reads back.
         */
        fun newInstance(pageType: String = "0"): Fragment {
            val fragment = EnterpriseRankListFragment()
            val bundle = Bundle()
            bundle.putString("pageType", pageType)
            fragment.arguments = bundle
            return fragment
        }
    }

}
