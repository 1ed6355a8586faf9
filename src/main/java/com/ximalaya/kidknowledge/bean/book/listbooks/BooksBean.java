/*
 * BaseBean subclass carrying a flat, nullable BookBean list; unlike the homepage BooksBean it has
 * no display flags.
 */
package com.ximalaya.kidknowledge.bean.book.listbooks;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.List;

public class BooksBean extends BaseBean {
    @Nullable
    public List<BookBean> data;
}
