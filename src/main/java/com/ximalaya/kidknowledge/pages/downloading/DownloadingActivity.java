/*
 * Hosts DownloadingFragment under a toolbar with a back action and binds it to a
 * DownloadingPresenter and DownloadingModel. createFragment stores the fragment that onCreate then
 * passes to the presenter.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseFragmentLoaderWithPlaybarActivity;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

/**
 * 下载中
 */
@Route(paths = "downloading")
public class DownloadingActivity extends BaseFragmentLoaderWithPlaybarActivity<ToolBarWrap> implements ToolBarWrap.ToolBarViewClickListener {

    /**
     * This is never changed here, so the model is always built with -1.
     */
    private long itemId = -1;
    private DownloadingFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolBarWrap toolBarWrap = getCustomToolBar();
        toolBarWrap.showActionBar();
        toolBarWrap.setViewClickListener(this);
        toolBarWrap.setTitleResId(R.string.text_downloading);
        // The fragment field is only assigned in createFragment. So this depends on super.onCreate
        // having already called createFragment, or the presenter receives null.
        new DownloadingPresenter(fragment, new DownloadingModel(itemId));
    }

    @Override
    protected Fragment createFragment() {
        fragment = new DownloadingFragment();
        return fragment;
    }

    @Override
    public void onToolBarViewClick(View toolBarView) {
        // A tap on any toolbar view is treated as a back press.
        onBackPressed();
    }
}
