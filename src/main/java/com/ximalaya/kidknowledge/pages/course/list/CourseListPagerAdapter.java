/*
 * Pager adapter that turns a category list into one tab page per category. Each page is a
 * CourseListFragment built with the shared list type, filter pair and expand flag, so only the
 * category id differs between pages.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.app.base.TabFragmentAdapter;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CourseListPagerAdapter extends TabFragmentAdapter {
    private List<CategoryBean> categories;

    private String filterTag;

    private String filterValue;

    @CommonCourseListActivity.CourseType
    private int listType;

    /**
     * Returned by getPinnedPositions; the constructor puts in a single entry, position 0.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    boolean expandFlag;

    public CourseListPagerAdapter(@NonNull FragmentManager fm, List<CategoryBean> categories, @CommonCourseListActivity.CourseType int listType, String filterTag,String filterValue, boolean expandFlag) {
        super(fm, 4);
        itemTypes.add(0);
        this.categories = categories;
        this.filterTag = filterTag;
        this.filterValue = filterValue;
        this.listType = listType;
        this.expandFlag = expandFlag;
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        // Index i must be within categories. getCount bounds the pages the pager asks for.
        return CourseListFragment.newInstance(listType, categories.get(i).getCategoryId(), filterTag, filterValue, expandFlag);
    }

    @Override
    public List<Integer> getPinnedPositions() {
        return itemTypes;
    }

    @Override
    public int getCount() {
        // A null category list is treated as zero pages.
        return categories == null ? 0 : categories.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles come from the category name at the same index as the fragment.
        return categories.get(position).getCategoryName();
    }
}
