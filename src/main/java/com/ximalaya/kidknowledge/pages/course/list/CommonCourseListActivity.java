/*
 * Hosts a course or book list screen whose layout depends on hideTab. With the tab bar hidden, a
 * single CourseListFragment is placed into fl_content. Otherwise that container is replaced by a
 * ViewPager and categories are fetched through CommonCourseViewModel. When it reports status 0, a
 * CourseListPagerAdapter and the tab layout are attached. The view model's pageIndex, set from the
 * category filter popup, moves the pager. Launch parameters travel as intent extras written by
 * start and read in beforeView; initViews relies on the fields beforeView fills.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivityCommonCourseListBinding;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public class CommonCourseListActivity extends BaseBindingActivity<ActivityCommonCourseListBinding> {
	/**
	 * 课程
	 */
	public static final int TYPE_COURSE = 1;
	/**
	 * 书籍
	 */
	public static final int TYPE_BOOK = 2;

	public static final int TYPE_LIVE = 3;

	/**
	 * When tabs are shown, this type loads child categories of categoryId instead of the
	 * resourceType-based category list.
	 */
	public static final int TYPE_CATEGORY = 4;

	public static final int TYPE_DEFAULT = 0;

	int resourceType;
	CommonCourseViewModel viewModel;
	private ViewPager viewPager;
	String title;
	@CourseType
	int courseType;
	boolean hideTab;
	String categoryId;


	CourseListPagerAdapter pagerAdapter;

	String bizType;
	String subBizType;

	/**
	 * Each argument is stored under the extra key that beforeView reads back; canLoadMore is
	 * forwarded unchanged to every list fragment.
	 */
	public static void start(Context context, @CourseType int courseType, String title, int resourceType, String bizType, String subBizType, String categoryId, boolean hideTab, boolean canLoadMore) {
		Intent intent = new Intent(context, CommonCourseListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("courseType", courseType);
		intent.putExtra("resourceType", resourceType);
		intent.putExtra("bizType", bizType);
		intent.putExtra("subBizType", subBizType);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("isHideTab", hideTab);
		intent.putExtra("canLoadMore", canLoadMore);

		context.startActivity(intent);
	}

	boolean canLoadMore;

	@Override
	public void beforeView(Bundle savedInstanceState) {
		viewModel = ViewModelProviders.of(this).get(CommonCourseViewModel.class);
		mBinding.setViewModel(viewModel);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Defaults used when extras are missing: resourceType 1, tabs hidden, load-more enabled
		// and courseType TYPE_DEFAULT.
		resourceType = intent.getIntExtra("resourceType", 1);
		bizType = intent.getStringExtra("bizType");
		subBizType = intent.getStringExtra("subBizType");
		hideTab = intent.getBooleanExtra("isHideTab", true);
		categoryId = intent.getStringExtra("categoryId");
		canLoadMore = intent.getBooleanExtra("canLoadMore", true);

		courseType = intent.getIntExtra("courseType", TYPE_DEFAULT);
		// Must be copied before any load, since loadCategories sends the view model's
		// resourceType.
		viewModel.resourceType = resourceType;


		// Only on first creation; after recreation the fragment manager restores the fragment it
		// already holds, so replacing again would build a second instance.
		if (savedInstanceState == null) {
			if (!hideTab) {
				// With tabs shown, pages come from the pager set up in initViews instead of a
				// single fragment.
				return;
			}
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fl_content, CourseListFragment.newInstance(courseType, TextUtils.isEmpty(categoryId) ? "-1" : categoryId,
							bizType,
							subBizType, canLoadMore))
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void initViews() {
		setupToolbar(TextUtils.isEmpty(title) ? "专题" : title);
		mBinding.loading.setUiConfig(new LoadingLayout.UiConfig()
				.setContentTitle(courseType == TYPE_COURSE ? "暂无课程" : "暂无书籍")
				.setContentSubtitle("")
				.setContentImageResId(R.drawable.icon_class_none_recommend));
		mBinding.flTab.setVisibility(hideTab ? View.GONE : View.VISIBLE);
		AppUtils.expandClickArea(mBinding.imageView, 30);
		if (hideTab) {
			// Everything below applies only to the tabbed layout.
			return;
		}
		viewPager = new ViewPager(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The container is emptied before the pager is added, so it is the only child.
		mBinding.flContent.removeAllViews();
		viewPager.setId(R.id.id_viewPager);
		mBinding.flContent.addView(viewPager, params);
		observeViewModel();
		// The loading layout gets status 3 before each category request, both here and in the
		// reload listener.
		mBinding.loading.setStatus(3);
		if (courseType == TYPE_CATEGORY) {
			viewModel.loadChildCategories(categoryId);
		} else {
			viewModel.loadCategories();
		}
		mBinding.loading.setOnReloadListener(v -> {
			if (!hideTab) {
				mBinding.loading.setStatus(3);
				if (courseType == TYPE_CATEGORY) {
					viewModel.loadChildCategories(categoryId);
				} else {
					viewModel.loadCategories();
				}
			}
		});
	}

	/**
	 * 监听数据变化
	 */
	private void observeViewModel() {
		viewModel.statusLiveData.observe(this, this::onCategoriesLoaded);
		viewModel.pageIndex.observe(this, this::selectPage);
	}

	/**
	 * 分类信息加载完成
	 */
	private void onCategoriesLoaded(Integer status) {
		// Every status is passed to the loading layout, but only 0 builds an adapter. Each later 0
		// replaces the adapter and rebinds the tabs; on 1 or 2 the previous adapter stays.
		mBinding.loading.setStatus(status);
		if (status == 0) {
			pagerAdapter = new CourseListPagerAdapter(getSupportFragmentManager(),
					viewModel.categories,
					courseType, bizType, subBizType, canLoadMore
			);
			viewPager.setAdapter(pagerAdapter);
			mBinding.tabLayout.setupWithViewPager(viewPager);
		}
	}

	private void selectPage(Integer index) {
		// In the tab-hidden layout no pager exists, so filter selections are ignored.
		if (viewPager == null) {
			return;
		}
		if (viewPager.getCurrentItem() == index) {
			return;
		}
		// Passing false jumps straight to the page without the scroll animation; the earlier check
		// skips a redundant call.
		viewPager.setCurrentItem(index, false);
	}


	/**
	 * Declared without retention or targets; it only marks which ints are course types.
	 */
	public @interface CourseType {
	}

	@Override
	public int getLayout() {
		return R.layout.activity_common_course_list;
	}
}
