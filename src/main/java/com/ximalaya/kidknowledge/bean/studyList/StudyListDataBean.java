/*
 * Page of book-list entries, with a lazily built and cached list of just their books.
 */
package com.ximalaya.kidknowledge.bean.studyList;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.ArrayList;
import java.util.List;

public class StudyListDataBean {

    public int totalCount;

    public List<StudyList> dataList;

    private List<BookBean> mBookList;

    @Nullable
    public List<BookBean> getBookBeanList() {
        // Returns null, not an empty list, when there are no entries.
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        // 缓存
        if (mBookList != null && mBookList.size() > 0) {
            return mBookList;
        }
        int size = dataList.size();
        List<BookBean> bookBeans = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Null items are added as they are, so the result can hold nulls.
            bookBeans.add(dataList.get(i).item);
        }
        mBookList = bookBeans;
        return mBookList;
    }
}
