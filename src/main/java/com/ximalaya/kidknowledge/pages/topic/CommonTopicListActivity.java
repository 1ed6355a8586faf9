/*
 * Shows topics either as one TopicListFragment or as one tab per category in a ViewPager,
 * depending on the isHideTab extra. start packs the launch parameters into the Intent. beforeView
 * reads them back and, in single mode, adds the fragment. initViews builds the pager only in tab
 * mode and asks TopicViewModel for categories. The load state and selected tab come back through
 * LiveData observed in bindViewModels, and the pager is filled once the load reports status 0.
 */
package com.ximalaya.kidknowledge.pages.topic;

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
import com.ximalaya.kidknowledge.databinding.ActivityCommonTopicListBinding;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public class CommonTopicListActivity extends BaseBindingActivity<ActivityCommonTopicListBinding> {
    /**
     * These values are compared against topicType in TopicListViewModel.loadPage; every category
     * tab is created with TYPE_PLAIN.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_MULTI = 1;
    public static final int TYPE_SERIES = 2;

    TopicViewModel viewModel;

    String title;
    @TopicType
    int topicType;

    int scope;

    int type;

    boolean isHideTab;

    String categoryId;

    private ViewPager viewPager;

    TopicCategoryPagerAdapter pagerAdapter;

    public @interface TopicType {

    }

    /**
     * The status argument is stored under the extra key "type", and beforeView reads it back with
     * that key.
     */
    public static void start(Context context, String title, @TopicType int type, int scope, int status, String categoryId, boolean isHideTab) {
        Intent intent = new Intent(context, CommonTopicListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("topicType", type);
        intent.putExtra("scope", scope);
        intent.putExtra("type", status);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("isHideTab", isHideTab);
        context.startActivity(intent);
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(TopicViewModel.class);
        mBinding.setViewModel(viewModel);

        final Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Missing extras fall back to topicType 2 (TYPE_SERIES), scope 1, type 2 and single-list
        // mode.
        topicType = intent.getIntExtra("topicType", 2);
        scope = intent.getIntExtra("scope", 1);
        type = intent.getIntExtra("type", 2);
        isHideTab = intent.getBooleanExtra("isHideTab", true);
        categoryId = intent.getStringExtra("categoryId");
        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment already in fl_content. An empty or null categoryId is sent as "-1".
        if (savedInstanceState == null) {
            if (isHideTab) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,
                        TopicListFragment.newInstance(topicType, TextUtils.isEmpty(categoryId) ? "-1" : categoryId,scope, type)).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void initViews() {
        setupToolbar(TextUtils.isEmpty(title) ? "专题" : title);

        mBinding.loading.setUiConfig(LoadingLayout.UiConfig.create()
                .setContentImageResId(R.drawable.easy_create_course_no_course)
                .setContentTitle("暂无专题")
                .setContentSubtitle(""));

        mBinding.flTab.setVisibility(isHideTab ? View.GONE : View.VISIBLE);

        AppUtils.expandClickArea(mBinding.imageView,30);

        if (isHideTab) {
            return;
        }
        // In tab mode the pager is built in code and replaces whatever fl_content holds; selectTab
        // relies on viewPager staying null in single mode.
        viewPager = new ViewPager(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mBinding.flContent.removeAllViews();
        // A ViewPager that hosts fragments needs a view id for its fragment container.
        viewPager.setId(R.id.id_viewPager);
        mBinding.flContent.addView(viewPager, layoutParams);
        // Observers are attached before loadCategories, so the first result reaches
        // onCategoriesStatus.
        bindViewModels();

        mBinding.loading.setStatus(3);
        viewModel.loadCategories();

        mBinding.loading.setOnReloadListener(v -> {
            if (!isHideTab) {
                mBinding.loading.setStatus(3);
                viewModel.loadCategories();
            }
        });
    }

    private void bindViewModels() {
        viewModel.loadState.observe(this, this::onCategoriesStatus);
        viewModel.tabState.observe(this, this::selectTab);
    }

    /**
     * Every status is mirrored onto the loading layout, but only status 0 builds a new adapter
     * from viewModel.categories.
     */
    private void onCategoriesStatus(Integer status) {
        mBinding.loading.setStatus(status);
        if (status.intValue() == 0) {
            pagerAdapter = new TopicCategoryPagerAdapter(getSupportFragmentManager(), viewModel.categories, scope, type);
            viewPager.setAdapter(pagerAdapter);

            mBinding.tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * Returns early when there is no pager or the page is already current. Otherwise it jumps
     * without animation, so selected 2 while on page 0 goes straight to page 2.
     */
    private void selectTab(Integer selected) {
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() == selected) {
            return;
        }
        viewPager.setCurrentItem(selected, false);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_common_topic_list;
    }
}
