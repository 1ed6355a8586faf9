/*
 * Shows internal courses as one pager page per category, with a tab strip and a filter popup for
 * jumping between categories. On create it reads an optional category id from the intent and
 * starts a presenter, which loads the category list and calls showCategories; that builds the
 * pages once, styles the tabs, moves to the requested category and fills the popup.
 * selectedCategoryId is the shared state: page changes, popup picks and view callbacks all write
 * it, and the popup's highlighted row is derived from it. Without an incoming id the popup opens
 * by itself on the first window focus.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.ximalaya.kidknowledge.bean.category.CourseCategory;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategory;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 内部课程
 */
@Route(paths = "inner_course")
public class InnerCourseActivity extends BaseLoaderActivity2 implements View.OnClickListener, InnerCourseContract.InnerCourseView {

    /**
     * Static join point describing onClick, built once in the static block and paired with each
     * click for the tracking advice.
     */
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
    public static final String PAGE_ROUTE = "inner_course";

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private InnerCourseCategoriesBean categoriesBean;
    private List<InnerCourseCategoryFragment> categoryFragments;
    private CategoryPagerAdapter categoryAdapter;
    /**
     * Tag id of the current category; -1 means none was requested and is replaced with the first
     * category's id once categories arrive.
     */
    private int selectedCategoryId = -1;
    private InnerCourseContract.InnerCoursePresenter presenter;
    /**
     * Index of the tab painted with the selected color; it starts at 0, so updateTabColor treats
     * the first tab as already selected.
     */
    private int selectedTabIndex;

    private ImageView filterButton;

    private InnerCoursePopupWindow popupWindow;

    private static final JoinPoint.StaticPart SHOW_POPUP_JOIN_POINT;

    // AspectJ join points used by the click and popup tracking
    static {
        Factory factory = new Factory("InnerCourseActivity.java", InnerCourseActivity.class);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseActivity", "android.view.View", "v", "", "void"), 201);
        SHOW_POPUP_JOIN_POINT = factory.makeSJP("method-call", factory.makeMethodSig("1", "showAsDropDown", "com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCoursePopupWindow", "android.view.View", "anchor", "", "void"), 216);
    }

    /**
     * True only when the intent carried no categoryId, so the user is prompted to pick one on
     * first focus.
     */
    private boolean showPopupOnStart = false;
    // 仅在第一次获得焦点时处理
    private boolean firstFocusPending = true;

    public InnerCourseActivity() {
    }

    /**
     * Records a start event for the category at the given page, passing its tag id as a string;
     * positions past the list are ignored, e.g. position 3 of a 3-item list.
     */
    private void trackCategoryPage(int position) {
        if (categoriesBean == null || categoriesBean.getData() == null)
            return;

        if (position >= categoriesBean.getData().size()) {
            return;
        }

        InnerCourseCategory category = categoriesBean.getData().get(position);
        SimpleTrackHelper.Companion.getInstance().recordStartGoodCourseFilterPage(String.valueOf(category.getTagId()), "discover_course");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_good_course);
        getCustomToolBar().setTitle("内部课");

        // A missing extra yields -1, which selectCategory later swaps for the first category's tag
        // id.
        selectedCategoryId = getIntent().getIntExtra("categoryId", -1);
        showPopupOnStart = selectedCategoryId == -1;

        //create presenter
        presenter = new InnerCourseActivityPresenter(this);

        filterButton = (ImageView) findViewById(R.id.filter_view);
        filterButton.setOnClickListener(this);

        //init views
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one neighbouring page on each side created; pages farther away are destroyed by
        // the state adapter and rebuilt from their arguments.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_layout);
        // Page events arrive through the tab layout, which relays the pager's events once
        // setViewPager binds the two in showCategoryPages.
        tabLayout.setOnPageChangeListener(pageChangeListener);

        //start
        presenter.start();
    }

    public void attachPresenter(InnerCourseContract.InnerCoursePresenter presenter) {
    }

    @Override
    public void setPresenter(com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseContract.InnerCoursePresenter presenter) {
        attachPresenter((InnerCourseContract.InnerCoursePresenter) presenter);
    }

    @Override
    public void showCategories(InnerCourseCategoriesBean categoriesBean) {
        // Empty or missing data is ignored, so a failed load leaves any earlier pages in place.
        if (categoriesBean == null || categoriesBean.getData() == null || categoriesBean.getData().size() <= 0)
            return;

        this.categoriesBean = categoriesBean;
        showCategoryPages();
    }

    private void showCategoryPages() {
        // Pages are built only once; a later call keeps the existing fragments and only the stored
        // categoriesBean changes.
        if (categoryFragments != null || categoriesBean.getData() == null)
            return;

        int size = categoriesBean.getData().size();
        categoryFragments = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            InnerCourseCategoryFragment fragment = new InnerCourseCategoryFragment();
            Bundle bundle = new Bundle();
            // The key must match what InnerCourseCategoryFragment reads in onCreateView; without
            // it the fragment returns no view.
            bundle.putParcelable("CATEGORY_COURSE", categoriesBean.getData().get(i));
            fragment.setArguments(bundle);
            categoryFragments.add(fragment);
        }
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter.
        categoryAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(categoryAdapter);
        tabLayout.setViewPager(viewPager);
        categoryAdapter.notifyDataSetChanged();

        // Styling runs after setViewPager because the tab views exist only once the tab layout has
        // been bound.
        styleTabTitles();

        selectCategory(selectedCategoryId);

        populatePopup(categoriesBean.getBaseCategory());
    }

    /**
     * Moves the pager to the page whose tag id equals categoryId; e.g. with tag ids 5, 8, 12 and
     * categoryId 8 the loop stops at index 1. With -1 it only records the first category's id and
     * leaves the pager on its current page.
     */
    private void selectCategory(int categoryId) {
        if (categoryId == -1) {
            selectedCategoryId = categoriesBean.getData().get(0).getTagId();
            return;
        }

        int index = -1;
        int size = categoriesBean.getData().size();
        for (int i = 0; i < size; i++) {
            int tagId = categoriesBean.getData().get(i).getTagId();
            if (tagId == categoryId) {
                index = i;
                break;
            }
        }

        viewPager.setCurrentItem(index);
    }

    private void styleTabTitles() {
        if (categoryFragments == null || categoryFragments.size() == 0)
            return;

        int maxIndex = categoryFragments.size() - 1;
        for (int i = 0; i <= maxIndex; i++) {
            // Each tab is cast to TextView, so this relies on the tab layout's default text tabs.
            TextView tabItemView = (TextView) tabLayout.getTabAt(i);
            tabItemView.setMaxLines(1);
            tabItemView.setTextSize(18);
            tabItemView.setSingleLine(true);
            tabItemView.setMaxWidth(DensityUtils.sp2px(this, 150));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only tabs after the first get a 24dp left gap, so the strip starts flush.
            if (i != 0) {
                params.setMargins(DensityUtils.dp2px(this, 24), 0, 0, 0);
            }
            tabItemView.setLayoutParams(params);
            tabItemView.setPadding(0, 0, 0, 0);
            tabItemView.setBackground(null);
        }
    }

    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return categoryFragments.get(position);
        }

        @Override
        public int getCount() {
            return categoryFragments == null || categoryFragments.size() == 0 ? -1 : categoryFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any missing data gives a fixed placeholder title instead of throwing.
            if (categoriesBean == null || categoriesBean.getData() == null || categoriesBean.getData().size() == 0)
                return "wtf";
            if (position >= categoriesBean.getData().size())
                return "wtf";
            if (categoriesBean.getData().get(position) == null) {
                return "wtf";
            }
            return categoriesBean.getData().get(position).getName();
        }
    }

    /**
     * Repaints only when the page really changed: the old tab gets the unselected color, the new
     * one the selected color, and the index is remembered for the next switch.
     */
    private void updateTabColor(int currentIndex) {
        if (tabLayout == null || currentIndex == selectedTabIndex) {
            return;
        }

        View currentTabView = tabLayout.getTabAt(selectedTabIndex);
        if (currentTabView != null) {
            ((TextView) currentTabView).setTextColor(ContextCompat.getColor(this, R.color.color_A3A4A6));
        }

        View newTabView = tabLayout.getTabAt(currentIndex);
        if (newTabView != null) {
            ((TextView) newTabView).setTextColor(getResources().getColor(R.color.color_0084FF));
        }

        selectedTabIndex = currentIndex;
    }

    @Override
    public void onClick(View v) {
        // The tracking advice runs before the click is handled.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, (Object) this, v);
        PluginAgent.getInstance().onClickAdvice(joinPoint);

        switch (v.getId()) {
            case R.id.filter_view:
                toggleFilterPopup();
                break;
        }
    }

    /**
     * Does nothing until populatePopup has created the popup; otherwise it closes an open popup,
     * or refreshes and shows a closed one below the title bar gap view.
     */
    private void toggleFilterPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.refresh();
                InnerCoursePopupWindow popup = popupWindow;
                View findViewById = findViewById(R.id.title_bar_interval);
                // The join point is built before showing, and the advice sits in finally so it
                // runs even if showAsDropDown throws.
                JoinPoint joinPoint = Factory.makeJP(SHOW_POPUP_JOIN_POINT, (Object) this, (Object) popup, (Object) findViewById);
                try {
                    popup.showAsDropDown(
                            findViewById);
                } finally {
                    PluginAgent.getInstance().onPopupShowAsDropDownAnchorAdvice(joinPoint);
                }
            }
        }
    }

    /**
     * The parameter shadows the categoriesBean field; it is the base category list used by the
     * popup, not the pager's categories.
     */
    private void populatePopup(@Nullable BaseCategoriesBean categoriesBean) {
        if (categoriesBean == null)
            return;

        List<BaseCategory> categories = categoriesBean.data;

        // An existing popup just gets the new list; otherwise it is created once with its
        // background and selection listener.
        if (popupWindow != null) {
            popupWindow.setCategories(categories);
            popupWindow.refresh();
        } else {
            popupWindow = new InnerCoursePopupWindow(this, categories, this);
            popupWindow.setPopupBackgroundColor(ContextCompat.getColor(this, R.color.color_82_2B2b2b));
            popupWindow.setListener(new InnerCoursePopupWindow.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(Object selected, int position) {
                    // Only dismisses and records the picked id; the pager is not moved here.
                    popupWindow.dismiss();
                    CourseCategory courseCategory = (CourseCategory) selected;
                    selectedCategoryId = courseCategory.categoryId;
                }
            });
        }

        // Highlights the row whose categoryId equals selectedCategoryId, e.g. ids 3, 7, 9 with 7
        // selected gives position 1; no match leaves -1.
        int selectedPosition = -1;
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).categoryId == selectedCategoryId) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        popupWindow.setSelectedPosition(selectedPosition);
    }

    @Override
    public int getSelectedCategoryId() {
        return selectedCategoryId;
    }

    @Override
    public void onCategorySelected(BaseCategory category) {
        // Records the id, moves the pager through selectCategory, then closes the popup if it is
        // open.
        selectedCategoryId = category.categoryId;
        selectCategory(category.categoryId);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // State is updated first, then the tab colors, then the tracking event.
            updateSelectedCategory(position);
            updateTabColor(position);
            trackCategoryPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Keeps selectedCategoryId in step with swipes; out-of-range positions leave it unchanged.
     */
    private void updateSelectedCategory(int position) {
        if (categoriesBean == null || categoriesBean.getData() == null)
            return;

        if (position >= categoriesBean.getData().size()) {
            return;
        }

        selectedCategoryId = categoriesBean.getData().get(position).getTagId();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.content_framelayout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only on the first focus change. Waiting for focus means the window is attached
        // before showAsDropDown; if categories have not arrived yet the popup is still null,
        // nothing opens, and the flag is cleared anyway.
        if (firstFocusPending) {
            if (showPopupOnStart) {
                toggleFilterPopup();
            }
            firstFocusPending = false;
        }
    }
}
