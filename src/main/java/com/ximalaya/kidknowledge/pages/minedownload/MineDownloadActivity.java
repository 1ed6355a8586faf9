/*
 * Shows the download page as two tabs, one for courses and one for books, each backed by its own
 * fragment in a ViewPager bound to a SmartTabLayout. onCreate copies the optional from-page value
 * of the launching intent into an arguments Bundle that both tab fragments receive. A page-change
 * listener restyles the tab labels so that only the selected one is bold and in the highlight
 * colour. The first tab gets that style directly after setup. The toolbar is built lazily, and its
 * back and download-text views route clicks through onClick.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载Activity
 */
@Route(paths = MineDownloadActivity.PAGE_NAME)
public class MineDownloadActivity extends BaseLoaderActivity<ToolBarWrap> implements View.OnClickListener, ToolBarWrap.ToolBarViewClickListener {
    public static final String PAGE_NAME = "mine_download";
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<TabFragmentAdapter.PageEntry> tabs;
    private TabFragmentAdapter tabAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_normal_tab_template);
        // This call must come after setContentView, because the first call to getCustomToolBar
        // looks up the toolbar view in the inflated layout and caches the wrapper.
        getCustomToolBar().showActionBar();
        tabs = new ArrayList<>();
        // The Bundle stays null when the intent has no from-page value; otherwise the same Bundle
        // instance is given to both PageEntry objects.
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromIntent(intent);
            if (fromPage != null) {
                bundle = new Bundle();
                SimpleTrackHelper.Companion.setFromPageToBundle(fromPage, bundle);
            }
        }
        // The order of these two entries fixes the tab positions: 0 is the course fragment and 1
        // is the book fragment, which the styling code below relies on.
        tabs.add(new TabFragmentAdapter.PageEntry(MineDownloadCourseFragment.class, "课程", bundle));
        tabs.add(new TabFragmentAdapter.PageEntry(MineDownloadBookFragment.class, "书籍", bundle));
        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabs);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(tabAdapter);
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each selection walks both tab positions, giving the selected index bold text in
                // the highlight colour and the other normal text in the plain colour. The size is
                // 16sp in both cases, so only weight and colour change. The bound of 2 matches the
                // two entries added above.
                for (int j = 0; j < 2; j++) {
                    TextView textView = tabLayout.getTabAt(j).findViewById(R.id.custom_text);
                    if (j == i) {
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        textView.setTextColor(getResources().getColor(R.color.color_0084FF));
                    } else {
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        textView.setTextColor(getResources().getColor(R.color.text_c1));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setViewPager(viewPager);
        // Tab 0 gets the selected look at start because the pager opens on position 0; both custom
        // labels also lose their background.
        TextView textView = tabLayout.getTabAt(0).findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(getResources().getColor(R.color.color_0084FF));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            textView.setBackground(null);
        }

        TextView textView2 = tabLayout.getTabAt(1).findViewById(R.id.custom_text);
        if (textView2 != null) {
            textView2.setBackground(null);
        }
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    /**
     * The wrapper is created on the first call only, so the title and the two click listeners are
     * attached once and later calls return the cached mToolBar.
     */
    @Override
    protected ToolBarWrap getCustomToolBar() {
        if (mToolBar == null) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.profile_toolbar), this, R.layout.layout_download_toolbar);
            mToolBar.getView().findViewById(R.id.tv_download_text).setOnClickListener(this);
            mToolBar.getView().findViewById(R.id.iv_back).setOnClickListener(this);
            ((TextView) (mToolBar.getView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title))).setText("我的下载");
        }

        return mToolBar;
    }

    @Override
    public void onClick(View view) {
        // Back closes the page; the download text opens the downloading URI through an ACTION_VIEW
        // intent.
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_download_text:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://downloading")));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
