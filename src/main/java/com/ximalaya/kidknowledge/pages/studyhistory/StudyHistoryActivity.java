/*
 * Shows the recent-study screen as two tabs, courses and books, in a ViewPager under a toolbar
 * with a back button. onCreate builds both pages with one shared argument bundle carrying the
 * caller's from-page tracking value, ties tab styling to page changes and opens the page named by
 * the "index" extra. onResume can then switch pages once for a view intent whose "_fragment" extra
 * names a fragment class, marking the intent with "refresh" and consuming that extra.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabLoaderActivity;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近学习Activity
 */
@Deprecated
public class StudyHistoryActivity extends BaseTabLoaderActivity<ToolBarWrap> implements ToolBarWrap.ToolBarViewClickListener {

    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Page entries in tab order, index 0 courses and index 1 books; the tab styling loop and
     * onResume rely on this order.
     */
    private List<TabFragmentAdapter.PageEntry> pages;
    private SmartTabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_normal_tab_template);

        ToolBarWrap toolBar = getCustomToolBar();
        toolBar.showBackButton();
        toolBar.setOnToolBarViewClickListener(this);

        toolBar.setTitle(R.string.text_learn_note);

        pages = new ArrayList<>();
        Intent intent = this.getIntent();
        // The bundle stays null unless the intent carries a from-page value; either way both pages
        // get the same Bundle instance.
        Bundle bundle = null;
        if (intent != null) {
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromIntent(intent);
            if (fromPage != null) {
                bundle = new Bundle();
                SimpleTrackHelper.Companion.setFromPageToBundle(fromPage, bundle);
            }
        }
        pages.add(new TabFragmentAdapter.PageEntry(StudyTabCourseFragment.class, "课程", bundle));
        pages.add(new TabFragmentAdapter.PageEntry(StudyTabBookFragment.class, "书籍", bundle));

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), pages);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The bound 2 matches the two pages added above and must grow with them. The
                // selected tab turns bold in color_0084FF, the other normal in text_c1.
                for (int i = 0; i < 2; i++) {
                    TextView tabItem = tabLayout.getTabAt(i).findViewById(R.id.custom_text);
                    if (i == position) {
                        tabItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tabItem.setTextColor(getResources().getColor(R.color.color_0084FF));
                    } else {
                        tabItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tabItem.setTextColor(getResources().getColor(R.color.text_c1));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Binding the pager builds the tab views from its pages, so the getTabAt lookups come
        // after this call.
        tabLayout.setViewPager(viewPager);
        // The first tab is styled as selected by hand because no page-selected callback has run
        // yet; both tabs lose the custom text background.
        TextView tabItem = (TextView) tabLayout.getTabAt(0).findViewById(R.id.custom_text);
        if (tabItem != null) {
            tabItem.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabItem.setTextColor(getResources().getColor(R.color.color_0084FF));
            tabItem.setBackground(null);
        }
        TextView tabItem2 = (TextView) tabLayout.getTabAt(1).findViewById(R.id.custom_text);
        if (tabItem2 != null) {
            tabItem2.setBackground(null);
        }

        // "index" picks the opening page, 0 for courses and 1 for books, default 0; moving off
        // page 0 fires onPageSelected, which restyles the tabs.
        int gotoIndex = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(gotoIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Only view intents are handled. getIntent keeps returning the same intent, so removing
        // "_fragment" below makes the switch happen once, not on every resume.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                // An extra that is not a Class throws ClassCastException, which is caught and
                // printed below, leaving the page unchanged.
                Class fragmentClass = (Class) intent.getSerializableExtra("_fragment");
                if (fragmentClass != null) {
                    // Sets "refresh" true on the activity's intent; nothing in this class reads
                    // it.
                    intent.putExtra("refresh", true);
                    intent.removeExtra("_fragment");

                    // Classes are matched by name: the course fragment goes to page 0, the book
                    // fragment to page 1, and any other class is consumed with no page change.
                    if (fragmentClass.getName().equals(StudyTabCourseFragment.class.getName())) {
                        viewPager.setCurrentItem(0);
                    } else if (fragmentClass.getName().equals(StudyTabBookFragment.class.getName())) {
                        viewPager.setCurrentItem(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onToolBarViewClick(View view) {
        // Any toolbar view click that reaches this listener goes back; the view argument is not
        // checked.
        onBackPressed();
    }
}
