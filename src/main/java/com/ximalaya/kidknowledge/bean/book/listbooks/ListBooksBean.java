/*
 * BaseBean subclass whose nullable data wraps a book list together with its total count.
 */
package com.ximalaya.kidknowledge.bean.book.listbooks;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListBooksBean extends BaseBean {
    @Nullable
    public ListBooksDataBean data;
}
