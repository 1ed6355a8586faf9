/*
 * Hosts the download detail screen. onCreate sets up the toolbar, and any toolbar click acts as
 * back. createFragment reads the courseId extra, builds a DetailFragment and wires it to a
 * DetailPresenter whose model is a DownloadDetailPresenter for that course.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseFragmentLoaderActivity;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

@Route(paths = DownloadDetailActivity.routeName)
public class DownloadDetailActivity extends BaseFragmentLoaderActivity<ToolBarWrap> implements ToolBarWrap.ToolBarViewClickListener {
    public final static String routeName="downloadDetail";
    private View contentView;
    private DetailFragment detailFragment;

    private long courseId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolBarWrap toolBar=getCustomToolBar();
        toolBar.showActionBar();
        toolBar.setViewClickListener(this);
        toolBar.setTitleResId(R.string.text_detail);
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        courseId=getIntent().getLongExtra("courseId",-1);
        // A missing extra gives -1 and finish() is requested, but the fragment and presenter are
        // still built and returned for that id.
        if (courseId<0){
            finish();
        }


        detailFragment = new DetailFragment();
        new DetailPresenter(detailFragment,new DownloadDetailPresenter(courseId));
        return detailFragment;
    }

}
