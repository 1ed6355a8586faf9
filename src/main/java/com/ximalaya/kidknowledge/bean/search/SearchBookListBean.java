/*
 * Book search results: the shared paging and highlight fields plus a typed list of book items.
 */
package com.ximalaya.kidknowledge.bean.search;

import com.ximalaya.kidknowledge.bean.book.search.SearchListBookBean;

import java.util.List;

/**
 * 搜索书单列表数据Bean
 */
public class SearchBookListBean extends BaseSearchListbean {
    /**
     * 书籍数据列表
     */
    public List<SearchListBookBean> dataList;

    @Override
    public List<SearchListBookBean> getDataList() {
        // Returns the field as it is, with no copy, so it may be null.
        return dataList;
    }
}
