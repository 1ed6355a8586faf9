/*
 * Supplies a ViewPager with fragments described by a list of PageEntry records. Each fragment is
 * created reflectively from its class and arguments when the pager first asks for that position.
 * Each created fragment is stored in its entry as a soft reference. getCachedFragment and
 * findFragment read it back, so they return null for pages not yet created or whose fragment has
 * been collected. An optional listener is told when position 2 is built. Failures in fragment
 * creation or in finishUpdate are printed rather than thrown.
 */
package com.ximalaya.kidknowledge.widgets;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Fragment适配器，按页面描述创建Fragment并缓存其软引用
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The constructor replaces this with the caller's list itself, with no copy made, so a null
     * list fails on the first getCount or getItem.
     */
    private List<PageEntry> pages = new ArrayList<>();//页面资源集合
    private OnPageCreatedListener pageListener;

    public TabFragmentAdapter(FragmentManager fm, List<PageEntry> pages) {
        super(fm);
        this.pages = pages;
    }


    @Override
    public Fragment getItem(int position) {
        PageEntry entry = pages.get(position);
        if (entry.pageClass != null) {
            Fragment result = null;
            try {
                // Needs an accessible no-argument constructor; any failure here is printed, and
                // the method then falls through to a blank Fragment.
                result = (Fragment) entry.pageClass.newInstance();
                if (entry.arguments != null) {
                    result.setArguments(entry.arguments);
                }

                // A soft reference lets the fragment be collected, so later lookups can return
                // null even for pages that were created.
                entry.fragmentRef = new SoftReference<Fragment>(result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 第三页创建时通知监听器
                if (pageListener != null && position == 2) {
                    // This runs from finally, so it fires on every call for position 2, including
                    // calls where creation threw.
                    pageListener.onPageCreated();
                }
            }
        }
        // Reached when pageClass is null or creation threw, so the pager still receives a
        // non-null, empty page.
        return new Fragment();
    }

    @Override
    public int getCount() {//返回Fragment数量
        return pages.size();
    }

    @Override
    public java.lang.CharSequence getPageTitle(int position) {//根据position返回对应的Fragment名称
        PageEntry entry = pages.get(position);
        if (entry.title != null) {
            return entry.title;
        }
        return "";
    }

    /**
     * 返回已经初始化过的Fragment，没有初始化的返回空。
     */
    @Nullable
    public Fragment getCachedFragment(int position) {
        PageEntry entry = null;
        // The position must be non-negative; a position past the end yields null instead of
        // throwing.
        if (pages.size() > position) {
            entry = pages.get(position);
        }
        if (entry != null && entry.fragmentRef != null) {
            return entry.fragmentRef.get();
        }
        return null;
    }

    public Fragment findFragment(Class<? extends Fragment> pageClass) {
        if (!pages.isEmpty()) {
            for (PageEntry entry : pages) {
                // Matches by class name. The first entry with that name and a stored reference
                // wins, and its fragment may already have been collected.
                if (entry.pageClass != null && entry.pageClass.getName().equals(pageClass.getName())) {
                    if (entry.fragmentRef != null) {
                        return (Fragment) entry.fragmentRef.get();
                    }
                }
            }
        }
        return null;
    }

    public Class getPageClass(int position) {
        if (pages != null && pages.size() > position) {
            PageEntry entry = pages.get(position);
            if (entry == null) {
                return null;
            }
            return entry.pageClass;
        } else {
            return null;
        }
    }

    public static class PageEntry {
        @Nullable
        public SoftReference<Fragment> fragmentRef;
        public Class<? extends Fragment> pageClass;
        public String title;
        public Bundle arguments;

        public PageEntry(Class<? extends Fragment> pageClass, String title) {
            this.pageClass = pageClass;
            this.title = title;
        }

        public PageEntry(Class<? extends Fragment> pageClass, String title, Bundle arguments) {
            this.pageClass = pageClass;
            this.title = title;
            this.arguments = arguments;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // Exceptions from the base adapter's transaction commit are printed and dropped.
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPageListener(OnPageCreatedListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface OnPageCreatedListener {
        void onPageCreated();
    }
}
