/*
 * Common paging and highlight fields for search result lists, with the item list supplied by each
 * subclass.
 */
package com.ximalaya.kidknowledge.bean.search;

import java.util.List;

/**
 * 搜索列表数据, 包含共性的部分
 */
public abstract class BaseSearchListbean {

    /**
     * 总结果的条数
     */
    public int totalCount;
    /**
     * 是否还有更多
     */
    public boolean hasMore;
    /**
     * 高亮词
     */
    public String[] words;

    /**
     * Raw List here; each subclass narrows the element type.
     */
    public abstract List getDataList();
}
