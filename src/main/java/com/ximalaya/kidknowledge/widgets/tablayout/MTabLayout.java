/*
 * Builds a horizontal strip of TabViews inside the scroll view, one per TabItem, with all
 * selection going through selectTab. selectTab records the selected tab, refreshes the old and new
 * tab views, redraws the indicator, moves an attached ViewPager and then calls the listeners; the
 * pager's page listener calls back into selectTab, and a check on the current tab or item stops
 * the two from looping. Each TabView reads its text and colours from its TabItem and the parent
 * whenever update() runs.
 */
package com.ximalaya.kidknowledge.widgets.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with an indicator under the selected one. setupWithViewPager fills the tabs
 * from the pager adapter's titles and keeps tab and page selection in step.
 */
public class MTabLayout extends HorizontalScrollView {

    /**
     * MODE_FIXED gives each tab an equal share of the width; MODE_SCROLLABLE sizes tabs to their
     * text.
     */
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(TabItem tab);

        void onTabUnselected(TabItem tab);

        void onTabReselected(TabItem tab);
    }

    private final LinearLayout mStrip;
    private final List<TabItem> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TabItem mSelectedTab;
    private ViewPager mViewPager;
    private int mNormalTextColor = Color.GRAY;
    private int mSelectedTextColor = Color.BLACK;
    private int mMode = MODE_FIXED;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            TabItem tab = getTabAt(position);
            // Skipping the tab already selected keeps a page change started by selectTab from
            // firing a reselect.
            if (tab != null && tab != mSelectedTab) {
                selectTab(tab);
            }
        }
    };

    public MTabLayout(Context context) {
        this(context, null);
    }

    public MTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the visible width, which fixed-mode weights need to
        // divide.
        setFillViewport(true);
        mStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (mSelectedTab != null && mSelectedTab.view != null) {
                    View v = mSelectedTab.view;
                    int height = dp(2);
                    // Drawn after the children, a 2dp bar across the selected tab view's left and
                    // right edges at the strip's bottom.
                    canvas.drawRect(v.getLeft(), getHeight() - height, v.getRight(), getHeight(), mIndicatorPaint);
                }
            }
        };
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        mStrip.setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFF10AEFF);
        // super.addView places the strip as the scroll view's single child.
        super.addView(mStrip, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @NonNull
    public TabItem newTab() {
        return new TabItem(this);
    }

    public void addTab(@NonNull TabItem tab) {
        // With no selection flag given, only the first tab added is selected.
        addTab(tab, mTabs.isEmpty());
    }

    public void addTab(@NonNull TabItem tab, boolean setSelected) {
        // The position is the index at add time; tabs are only cleared as a whole, so it stays
        // equal to the list index.
        tab.position = mTabs.size();
        mTabs.add(tab);
        tab.view = new TabView(getContext(), tab);
        // The mode is read here, so setTabMode affects only tabs added afterwards.
        LinearLayout.LayoutParams lp = mMode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mStrip.addView(tab.view, lp);
        if (setSelected) {
            selectTab(tab);
        } else {
            // A tab not selected still needs update() to show its text and normal colour.
            tab.view.update();
        }
    }

    public void removeAllTabs() {
        mStrip.removeAllViews();
        mTabs.clear();
        // Clears the selection without calling onTabUnselected.
        mSelectedTab = null;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    @Nullable
    public TabItem getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getSelectedTabPosition() {
        // -1 when no tab is selected, as after removeAllTabs or before any tab is added.
        return mSelectedTab != null ? mSelectedTab.position : -1;
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        // A listener already registered is not added twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        mListeners.remove(listener);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mNormalTextColor = normalColor;
        mSelectedTextColor = selectedColor;
        // Existing tab views are updated at once; later tabs read the colours in update().
        for (TabItem tab : mTabs) {
            tab.view.update();
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        mStrip.invalidate();
    }

    public void setTabMode(int mode) {
        mMode = mode;
    }

    void selectTab(TabItem tab) {
        TabItem previous = mSelectedTab;
        if (previous == tab) {
            // Each loop walks a copy, so a listener may add or remove listeners during its
            // callback.
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        mSelectedTab = tab;
        // The previous tab is redrawn as unselected and reported before the new one is updated.
        if (previous != null) {
            previous.view.update();
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabUnselected(previous);
            }
        }
        tab.view.update();
        mStrip.invalidate();
        // The pager is set only when its item differs; the onPageSelected it fires finds this tab
        // already selected and stops.
        if (mViewPager != null && mViewPager.getCurrentItem() != tab.position) {
            mViewPager.setCurrentItem(tab.position);
        }
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onTabSelected(tab);
        }
    }

    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        // A null pager only detaches the old one, but the tabs are cleared either way.
        removeAllTabs();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Tabs are built from the adapter as it is now, titled by getPageTitle, and the
            // pager's current page is selected; an empty or missing adapter leaves no tab and no
            // selection.
            int current = viewPager.getCurrentItem();
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(newTab().setText(adapter.getPageTitle(i)), i == current);
            }
        }
    }

    public static class TabItem {
        final MTabLayout parent;
        int position = -1;
        CharSequence text;
        TabView view;
        private Object tag;

        TabItem(MTabLayout parent) {
            this.parent = parent;
        }

        public int getPosition() {
            return position;
        }

        @Nullable
        public CharSequence getText() {
            return text;
        }

        @NonNull
        public TabItem setText(@Nullable CharSequence text) {
            // Before the tab is added there is no view, so the text is only stored until addTab
            // builds one.
            this.text = text;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public TabItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        @Nullable
        public TextView getTitleView() {
            return view != null ? view.titleView : null;
        }

        public boolean isSelected() {
            // A tab compares itself with the parent's selection, so it is selected only while it
            // is the parent's current tab.
            return parent.mSelectedTab == this;
        }

        public void select() {
            parent.selectTab(this);
        }

        static View originJoinPoint(TabItem tabItem, LayoutInflater inflater, int resource, ViewGroup root,
                boolean attachToRoot, JoinPoint joinPoint) {
            return inflater.inflate(resource, root, attachToRoot);
        }
    }

    public static class TabView extends LinearLayout {
        final TabItem tab;
        final TextView titleView;

        TabView(Context context, TabItem tab) {
            super(context);
            this.tab = tab;
            setGravity(Gravity.CENTER);
            // 12dp padding each side gives the text room; in scrollable mode it sets the gap
            // between tabs.
            int padding = tab.parent.dp(12);
            setPadding(padding, 0, padding, 0);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A click on a tab already selected reaches onTabReselected through selectTab.
            setOnClickListener(v -> tab.select());
        }

        void update() {
            titleView.setText(tab.text);
            boolean selected = tab.isSelected();
            setSelected(selected);
            // Colours are read from the parent at each call, so the latest setTabTextColors
            // applies.
            titleView.setTextColor(selected ? tab.parent.mSelectedTextColor : tab.parent.mNormalTextColor);
        }

        static View originJoinPoint(TabView tabView, LayoutInflater inflater, int resource, ViewGroup root,
                boolean attachToRoot, JoinPoint joinPoint) {
            return inflater.inflate(resource, root, attachToRoot);
        }

        static View originBindJoinPoint(TabView tabView, LayoutInflater inflater, int resource, ViewGroup root,
                boolean attachToRoot, JoinPoint joinPoint) {
            return inflater.inflate(resource, root, attachToRoot);
        }
    }
}
