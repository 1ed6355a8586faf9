/*
 * BaseBean subclass whose data is the homepage-package BooksBean, not the listbooks one.
 */
package com.ximalaya.kidknowledge.bean.book.homepage;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListIndexBooksBean extends BaseBean {
    public BooksBean data;
}
