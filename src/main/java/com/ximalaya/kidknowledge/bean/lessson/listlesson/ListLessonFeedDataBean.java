/*
 * Feed page payload whose dataList is a raw list that can hold mixed element types. getBooks
 * filters that list down to BookBean items, and isAllTask compares totalCount against how many
 * items arrived.
 */
package com.ximalaya.kidknowledge.bean.lessson.listlesson;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.ArrayList;
import java.util.List;

public class ListLessonFeedDataBean {
    public int totalCount;

    @SuppressWarnings("rawtypes")
    public List dataList;

    /**
     * Never returns null: a null or empty dataList yields a new empty list.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public List<BookBean> getBooks() {
        if (dataList == null || dataList.size() == 0) {
            return new ArrayList<>();
        } else {
            int size = dataList.size();
            List<BookBean> books = new ArrayList<>(size);
            Object object;
            for (int i = 0; i < size; i++) {
                object = dataList.get(i);

                // Elements of any other type are skipped, so three items of which one is a
                // BookBean yield a list of one.
                if (object instanceof BookBean) {
                    books.add((BookBean) object);
                }
            }
            return books;
        }
    }

    /**
     * 是否全是任务
     */
    public boolean isAllTask() {
        // Returns false only when totalCount is positive, dataList is non-empty and totalCount
        // exceeds its size; for example totalCount 5 with 3 items gives false, while 3 with 3
        // gives true and totalCount 0 gives true.
        if (totalCount > 0 && dataList != null) {
            int len = dataList.size();
            if (len <= 0) {
                return true;
            }

            boolean flag = true;
            if (totalCount > len) {
                flag = false;
            }

            return flag;
        }
        return true;
    }
}
