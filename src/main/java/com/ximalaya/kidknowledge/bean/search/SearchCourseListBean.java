/*
 * Course search results: the shared paging and highlight fields plus a typed list of course items.
 */
package com.ximalaya.kidknowledge.bean.search;

import com.ximalaya.kidknowledge.bean.course.search.SearchListCourseBean;

import java.util.List;

/**
 * 搜索课程列表数据Bean
 */
public class SearchCourseListBean extends BaseSearchListbean {
    /**
     * 课程数据列表
     */
    public List<SearchListCourseBean> dataList;

    @Override
    public List<SearchListCourseBean> getDataList() {
        // Returns the field as it is, with no copy, so it may be null.
        return dataList;
    }
}
