/*
 * Titled module holding a list of BookBean entries.
 */
package com.ximalaya.kidknowledge.bean.module.book;

import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.List;

public class BookModuleBean {

    public String title;

    public List<BookBean> data;
}
