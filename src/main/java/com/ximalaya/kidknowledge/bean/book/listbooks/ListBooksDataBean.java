/*
 * Holds a nullable book list together with a totalCount that is kept apart from that list's size.
 */
package com.ximalaya.kidknowledge.bean.book.listbooks;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.List;

public class ListBooksDataBean {
    public int totalCount;
    @Nullable
    public List<BookBean> dataList;
}
