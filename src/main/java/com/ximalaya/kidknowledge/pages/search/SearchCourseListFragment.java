/*
 * Course search list page, a BaseSearchListFramgnet that differs only by reporting TYPE_COURSE as
 * its search type and having its own route path.
 */
package com.ximalaya.kidknowledge.pages.search;

import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

/**
 * 课程搜索列表
 * <p>
 */

@Route(paths = SearchCourseListFragment.ROUTE_NAME, activity = SearchActivity.class)
public class SearchCourseListFragment extends BaseSearchListFramgnet {

    public static final String ROUTE_NAME = "search_course_list";

    @Override
    public int getSearchType() {
        return SearchContract.TYPE_COURSE;
    }
}
