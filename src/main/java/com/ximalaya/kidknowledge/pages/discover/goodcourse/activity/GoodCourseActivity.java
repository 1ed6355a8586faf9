/*
 * Shows course categories as swipeable tabs, one CategoryCourseFragment per category, plus a
 * filter popup listing the same categories. onCreate reads an optional title and categoryId from
 * the intent, creates a GoodCoursePresenter and calls start(). The presenter later calls
 * showCategories, which builds the fragments, pager adapter and popup at most once.
 * selectedCategoryId is shared state: the intent, page changes, popup choices and
 * onCategorySelected all set it, and the presenter can read it through getSelectedCategoryId.
 * currentPosition records which tab is drawn bold and blue, so updateTabStyle knows which tab to
 * reset.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.CourseCategory;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryCourseFragment;
import com.ximalaya.kidknowledge.widgets.ChooseItemPopupWindow;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The router path string is the same value as PAGE_NAME.
 */
@Route(paths = "good_course")
public class GoodCourseActivity extends BaseLoaderActivity2 implements GoodCourseContract.View, View.OnClickListener {
    public static final String PAGE_NAME = "good_course";

    private GoodCourseContract.Presenter presenter;

    private CourseCategoriesBean categoriesBean;
    /**
     * Index of the tab currently drawn highlighted; it starts at 0 and only updateTabStyle changes
     * it.
     */
    private int currentPosition;
    /**
     * Category id of the selected tab; -1 means none is known yet, which is also the value when
     * the intent carries no categoryId.
     */
    private int selectedCategoryId = -1;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private List<CategoryCourseFragment> fragments;
    private CoursePagerAdapter pagerAdapter;

    private ChooseItemPopupWindow popupWindow;
    private ImageView filterButton;

    //是否显示筛选popup
    private boolean showPopupOnFocus = false;
    /**
     * Makes onWindowFocusChanged act only on the first focus change, whether or not that change
     * gains focus.
     */
    private boolean firstFocus = true;

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    public void setPresenter(GoodCourseContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_course);
        // The default title is set first and replaced only when the intent has a non-null "title"
        // extra.
        getCustomToolBar().setTitle("精品课");
        if (getIntent().getStringExtra("title") != null) {
            getCustomToolBar().setTitle(getIntent().getStringExtra("title"));
        }
        selectedCategoryId = getIntent().getIntExtra("categoryId", -1);
        // With no categoryId extra the id stays -1 and the filter popup opens on first focus; for
        // example, categoryId 5 turns the automatic popup off and later selects the tab whose
        // category id is 5.
        showPopupOnFocus = selectedCategoryId == -1;
        // The presenter is built here directly; all views are looked up before presenter.start()
        // because showCategories uses viewPager and tabLayout.
        presenter = new GoodCoursePresenter(this);
        filterButton = findViewById(R.id.tag_filter);
        filterButton.setOnClickListener(this);

        viewPager = findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);

        tabLayout = findViewById(R.id.tab_layout);
        // The listener is given to SmartTabLayout, which relays the pager's page events to it once
        // setViewPager links the two.
        tabLayout.setOnPageChangeListener(pageChangeListener);

        presenter.start();

    }

    @Override
    public void showCategories(CourseCategoriesBean categoriesBean) {
        // Null or empty results are ignored, so a failed reload leaves any tabs already shown in
        // place.
        if (categoriesBean != null && categoriesBean.data != null && categoriesBean.data.size() > 0){
            this.categoriesBean = categoriesBean;
            setupTabs();
        }
    }

    private void setupTabs() {
        // Tabs are built only on the first non-empty result; later calls only replace
        // categoriesBean, which page titles, tracking and updateSelectedCategory read.
        if (fragments != null) {
            return;
        }
        int tabCount = categoriesBean.data.size();
        fragments = new ArrayList<>(tabCount);
        for (int i = 0; i < tabCount; i++) {
            CategoryCourseFragment newFragment = new CategoryCourseFragment();
            Bundle arguments = new Bundle();
            // Each fragment receives its CourseCategory as a parcelable argument under the key
            // "CATEGORY_COURSE".
            arguments.putParcelable("CATEGORY_COURSE", categoriesBean.data.get(i));
            newFragment.setArguments(arguments);
            fragments.add(newFragment);
        }
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());

        // The adapter must be on the pager before tabLayout.setViewPager, because the tab layout
        // builds its tab views from the pager's adapter and page titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        //查找其对应的下标，并设置
        selectCategory(selectedCategoryId);

        //生成popup window
        setupPopup(categoriesBean.toBaseCategoriesBean());

        //设置当前tab项的style
        TextView tab = (TextView) tabLayout.getTabAt(currentPosition);
        // The current tab is highlighted by hand because no page-selected event fires for page 0.
        // currentPosition names this tab, so updateTabStyle later clears this highlight.
        if (tab != null) {
            // This is the same bold, blue style that updateTabStyle gives a newly selected tab.
            tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab.setTextColor(ContextCompat.getColor(this, R.color.color_0084FF));
        }

    }

    /**
     * Moves the pager to the tab whose category id equals categoryId, which fires onPageSelected
     * when the page actually changes. For -1 it does not move and only records the first
     * category's id, since the pager is already on page 0. For example, with ids 3, 7 and 9 and
     * categoryId 7, the loop stops at index 1, and setCurrentItem(1) restyles that tab, records
     * its id and tracks it.
     */
    private void selectCategory(int categoryId) {
        if (categoryId == -1) {
            this.selectedCategoryId = categoriesBean.data.get(0).categoryId;
            return;
        }
        int tabCount = categoriesBean.data.size();
        int tabIndex = -1;
        for (int i = 0; i <tabCount; i++) {
            if (categoriesBean.data.get(i).categoryId == categoryId) {
                tabIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(tabIndex);

    }

    private void styleTabs() {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        int tabCount = fragments.size();
        for (int i = 0; i <= (tabCount - 1); i++) {
            TextView tab = (TextView) tabLayout.getTabAt(i);
            tab.setMaxLines(1);
            tab.setTextSize(18);
            tab.setSingleLine(true);
            tab.setMaxWidth(DensityUtils.dip2px(this, 150));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margins;

            if (i != 0) {
                margins = DensityUtils.dp2px(this, 24);
                layoutParams.setMargins(margins, 0, 0, 0);
            }
            tab.setLayoutParams(layoutParams);

            tab.setPadding(0, 0, 0, 0);
            tab.setBackground(null);
        }

    }

    /**
     * Moves the highlight from currentPosition to position: the old tab gets dark, normal-weight
     * text and the new tab gets bold, blue text. Calling it with the position already highlighted
     * returns early, so a tab is never reset and restyled in the same call.
     */
    private void updateTabStyle(int position) {
        if (tabLayout == null) {
            return;
        }

        if (position == this.currentPosition) {
            return;
        }

        View child = tabLayout.getTabAt(this.currentPosition);
        if (child != null) {
            TextView tab = (TextView) child;
            tab.setTextColor(ContextCompat.getColor(this, R.color.color_191F25));
            tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        child = tabLayout.getTabAt(position);
        if (child != null) {
            TextView tab = (TextView) child;
            tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab.setTextColor(ContextCompat.getColor(this, R.color.color_0084FF));
            tab.setBackground(null);
        }

        // Stored last, so the next call knows which tab to reset.
        this.currentPosition = position;

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps selectedCategoryId in step with swipes, tab taps and setCurrentItem calls,
            // then restyles the tabs and records the selection for tracking.
            updateSelectedCategory(position);
            updateTabStyle(position);
            // 埋点
            trackCategorySelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Reports the category id at position with the source "discover_course"; missing data or a
     * position past the list end records nothing.
     */
    private void trackCategorySelected(int position) {
        if(categoriesBean == null
                || categoriesBean.data == null)
            return;

        int count = categoriesBean.data.size();
        if(position < count) {
            CourseCategory category = categoriesBean.data.get(position);
            SimpleTrackHelper.Companion.getInstance().recordStartGoodCourseFilterPage(String.valueOf(category.categoryId), "discover_course");
        }
    }

    /**
     * Join point descriptors are built once in the static block below and passed to PluginAgent,
     * which records the click and the popup show.
     */
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    private static final JoinPoint.StaticPart SHOW_POPUP_JOIN_POINT;

    static {
        Factory factory = new Factory("GoodCourseActivity.java", GoodCourseActivity.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.discover.goodcourse.activity.GoodCourseActivity", "android.view.View", "v", "", "void"), 251);
        SHOW_POPUP_JOIN_POINT = factory.makeSJP("method-call", factory.makeMethodSig("1", "showAsDropDown", "com.ximalaya.kidknowledge.widgets.ChooseItemPopupWindow", "android.view.View", "anchor", "", "void"), 266);
    }
    @Override
    public void onClick(View v) {
        // The tracking advice runs for every click routed here, before the view id is checked.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, v);
        PluginAgent.getInstance().onClickAdvice(joinPoint);
        int id = v.getId();
        if (id == R.id.tag_filter) {
            toggleFilterPopup();
        }
    }

    /**
     * Returns without effect until setupPopup has created the popup; this also covers a first
     * focus change that arrives before categories have loaded.
     */
    private void toggleFilterPopup() {
        if (popupWindow == null) {
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.refresh();
            ChooseItemPopupWindow targetWindow = this.popupWindow;
            // The popup is anchored to category_layout, not to the filter button that was clicked.
            View anchor = findViewById(R.id.category_layout);
            JoinPoint joinPoint = Factory.makeJP(SHOW_POPUP_JOIN_POINT, this, targetWindow, anchor);
            // The finally block makes sure the popup-show advice is reported even if
            // showAsDropDown throws.
            try {
                targetWindow.showAsDropDown(anchor);
            } finally {
                PluginAgent.getInstance().onPopupShowAsDropDownAnchorAdvice(joinPoint);
            }
        }

    }

    /**
     * Creates the popup on the first call; later calls only replace its category list and refresh
     * it. A null bean is ignored.
     */
    private void setupPopup(@Nullable BaseCategoriesBean categoriesBean) {
        if (categoriesBean == null) {
            return;
        }
        List<BaseCategory> categories = categoriesBean.data;
        if (popupWindow != null) {
            popupWindow.setCategories(categories);
            this.popupWindow.refresh();
            return;
        }
        this.popupWindow = new ChooseItemPopupWindow(this, categories, this);
        this.popupWindow.setBackgroundColor(this.getResources().getColor(R.color.color_82_2B2b2b));
        this.popupWindow.setOnItemSelectListener(new ChooseItemPopupWindow.OnItemSelectListener() {

            @Override
            public void onItemSelected(Object selectedObj, int position) {
                // Choosing an item closes the popup and only records the chosen id in
                // selectedCategoryId.
                popupWindow.dismiss();
                CourseCategory selectedCategory = (CourseCategory) selectedObj;
                selectedCategoryId = selectedCategory.categoryId;
            }
        });
    }

    @Override
    public int getSelectedCategoryId() {
        return this.selectedCategoryId;
    }

    @Override
    public void onCategorySelected(BaseCategory category) {
        this.selectedCategoryId = category.categoryId;
        selectCategory(category.categoryId);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * Maps a page index to its category id; a position past the list end, or missing data, leaves
     * selectedCategoryId unchanged.
     */
    private void updateSelectedCategory(int position) {
        if(categoriesBean == null
                || categoriesBean.data == null)
            return;

        int count = categoriesBean.data.size();
        if(position < count) {
            CourseCategory category = categoriesBean.data.get(position);
            this.selectedCategoryId = category.categoryId;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {
            //第一次弹出后，就不再自动弹出
            if (showPopupOnFocus) {
                toggleFilterPopup();
            }
            firstFocus = false;
        }
    }

    /**
     * Serves the prebuilt fragments list by index; page titles are read from categoriesBean on
     * each call, so they follow the latest bean passed to showCategories.
     */
    private class CoursePagerAdapter extends FragmentStatePagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments == null || fragments.size() == 0) {
                return -1;
            }
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns a fixed placeholder title when there is no data, the position is past the
            // list end, or the entry is null.
            if (categoriesBean == null ||
                    categoriesBean.data == null ||
                    categoriesBean.data.size() == 0) {
                return "wtf";
            }

            if (position >= categoriesBean.data.size()) {
                return "wtf";
            }
            CourseCategory category = categoriesBean.data.get(position);
            if (category == null) {
                return "wtf";
            }
            return categoriesBean.data.get(position).categoryName;

        }
    }

}
