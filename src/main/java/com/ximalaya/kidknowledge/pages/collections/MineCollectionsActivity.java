/*
 * Hosts the 我的收藏 screen: a ViewPager with three MineCollectBookFragment tabs for courses, books
 * and topics, told apart only by the "type" argument 1, 2 or 3. SmartTabLayout drives the pager,
 * and a page-change listener restyles the tab titles so the selected one is bold, blue and 16sp
 * while the others are normal and grey. onResume asks the current tab's cached fragment to
 * refresh. The custom toolbar's back icon closes the screen.
 */
package com.ximalaya.kidknowledge.pages.collections;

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
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
@Route(paths = MineCollectionsActivity.ROUTE_NAME)
public class MineCollectionsActivity extends BaseLoaderActivity<ToolBarWrap> implements View.OnClickListener, ToolBarWrap.ToolBarViewClickListener {
	
	/**
	 * Route path under which the Route annotation registers this activity.
	 */
	public static final String ROUTE_NAME = "mine_collection";

	private List<TabFragmentAdapter.PageEntry> tabs;
	private TabFragmentAdapter pagerAdapter;
	private ViewPager viewPager;
	private SmartTabLayout tabLayout;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_normal_tab_template);
		getCustomToolBar().showActionBar();

		// Each tab gets its own Bundle, and the fragment reads "type" from it.
		tabs = new ArrayList<>();
		Bundle bundle1 = new Bundle();
		Bundle bundle2 = new Bundle();
		Bundle bundle3 = new Bundle();
		bundle1.putInt("type", 1);
		bundle2.putInt("type", 2);
		bundle3.putInt("type", 3);
		tabs.add(new TabFragmentAdapter.PageEntry(MineCollectBookFragment.class, "课程", bundle1));
		tabs.add(new TabFragmentAdapter.PageEntry(MineCollectBookFragment.class, "书籍", bundle2));
		tabs.add(new TabFragmentAdapter.PageEntry(MineCollectBookFragment.class, "专题", bundle3));
		pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabs);
		viewPager = findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = findViewById(R.id.tabLayout);
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Restyles every tab on each change, so only the selected title stays highlighted.
				for (int i = 0; i < tabs.size(); i++) {
					View tabStrip = tabLayout.getTabAt(i);
					TextView tabTextView = tabStrip.findViewById(R.id.custom_text);
					if (i == position) {
						tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						tabTextView.setTextColor(getResources().getColor(R.color.color_0084FF));
					}
					else {
						tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
						tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						tabTextView.setTextColor(getResources().getColor(R.color.text_c1));

					}
				}

			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		tabLayout.setViewPager(viewPager);
		// onPageSelected is not called for the initial page, so tab 0 gets the selected style
		// here. The null check covers tabs whose layout lacks custom_text.
		View tabStrip = tabLayout.getTabAt(0);
		TextView tabTextView = tabStrip.findViewById(R.id.custom_text);
		if (tabTextView != null){
			tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tabTextView.setTextColor(getResources().getColor(R.color.color_0084FF));
			tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tabTextView.setBackground(null);
		}

		View tabStrip1 = tabLayout.getTabAt(1);
		TextView tabTextView1 = tabStrip1.findViewById(R.id.custom_text);
		if (tabTextView1 != null){
			tabTextView1.setBackground(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the fragment may not be created yet, hence the null check. Repeated
		// resumes within 2 s are absorbed by the fragment's refresh debounce.
		if (pagerAdapter.getCachedFragment(viewPager.getCurrentItem()) != null) {
			((MineCollectBookFragment)pagerAdapter.getCachedFragment(viewPager.getCurrentItem())).refresh();
		}
	}


	@Override
	public void onToolBarViewClick(View view) {
		onBackPressed();
	}

	@Override
	protected ToolBarWrap getCustomToolBar() {
		// Built lazily on first call, which onCreate makes right after setContentView, so the
		// toolbar view already exists.
		if (mToolBar == null) {
			mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar), this, R.layout.layout_download_toolbar);
			// The download label is hidden, and only the back icon is wired to onClick.
			mToolBar.getView().findViewById(R.id.tv_download_text).setVisibility(View.INVISIBLE);
			mToolBar.getView().findViewById(R.id.iv_download_back).setOnClickListener(this);
			((TextView)mToolBar.getView().findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title)).setText("我的收藏");
		}
		return mToolBar;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_download_back:
				onBackPressed();
				break;
			case R.id.tv_download_text:
				this.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("bily://downloading")));
				break;
		}
	}
}
