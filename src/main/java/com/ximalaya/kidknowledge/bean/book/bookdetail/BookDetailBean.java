/*
 * Carries one BookBean as data on top of the shared BaseBean fields.
 */
package com.ximalaya.kidknowledge.bean.book.bookdetail;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;

public class BookDetailBean extends BaseBean {
    public BookBean data;
}
