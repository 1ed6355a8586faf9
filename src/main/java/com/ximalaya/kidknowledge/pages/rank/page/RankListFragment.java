/*
 * Shows one ranking page. The fragment reads its rankListId from its arguments, watches the
 * activity's shared list of rank results, puts its own result into a per-fragment
 * RankItemViewModel and renders that result's items in a RecyclerView. Data flows from
 * getRankLists to bindItems, then setRankResult, itemsLiveData and refreshAdapter, so a refresh in
 * the activity also updates every page that currently has a view.
 */
package com.ximalaya.kidknowledge.pages.rank.page;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.FragmentRankListBinding;
import com.ximalaya.kidknowledge.pages.rank.ContentRankViewModel;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;

import java.util.List;

/**
 * 排行榜单
 *
 */
public class RankListFragment extends BaseBindingFragment<FragmentRankListBinding>{

    /**
     * Set only by newInstance; without it rankListId stays null, and the page finds no result and
     * shows no items.
     */
    static final String EXTRA_RANK_LIST_ID = "external_rank_list_id";

    ContentRankViewModel viewModel;
    RankItemViewModel itemViewModel;
    RefreshAdapter refreshAdapter;

    public static Fragment newInstance(String rankListId) {
        Fragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_RANK_LIST_ID, rankListId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_rank_list;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // Scoped to the holding activity, so this is the same instance that the activity created
        // and loads through.
        viewModel = ViewModelProviders.of(getHoldingActivity()).get(ContentRankViewModel.class);
        // Scoped to this fragment, so each page keeps its own result and items.
        itemViewModel = ViewModelProviders.of(this).get(RankItemViewModel.class);
        if(getArguments() != null ) {
            itemViewModel.rankListId = getArguments().getString(EXTRA_RANK_LIST_ID);
        }
    }

    @Override
    public void initViews() {
        refreshAdapter = new RefreshAdapter();
        refreshAdapter.register(RankItemBean.class, new RankListAdapter(itemViewModel));
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.recyclerView.setAdapter(refreshAdapter);

        observeData();
    }

    @Override
    public void afterView() {
        super.afterView();
    }

    private void observeData() {
        // Observing with the view lifecycle owner drops these observers when the view is
        // destroyed. LiveData then hands the latest list to the new view, so a page created after
        // loading fills at once.
        viewModel.getRankLists().observe(getViewLifecycleOwner(), rankLists -> bindItems(rankLists));
        itemViewModel.itemsLiveData.observe(getViewLifecycleOwner(), items -> refreshAdapter(items));
    }

    private void bindItems(List<RankResultBean> value) {
        if(value == null || value.size() == 0) return;
        itemViewModel.setRankResult(viewModel.findRankResult(itemViewModel.rankListId));
        // The page binding also receives the result, which stays null when no entry matches the
        // id.
        mBinding.setRankResult(itemViewModel.getRankResult());
    }

    private void refreshAdapter(List<RankItemBean> items) {
        // A null or empty list leaves the current rows in place.
        if(items == null || items.size() == 0) return;
        refreshAdapter.setItems(items);
        refreshAdapter.notifyDataSetChanged();
    }


}
