/*
 * Holds a list of books with the display fields showMore, hasMore and showCount.
 */
package com.ximalaya.kidknowledge.bean.book.homepage;

import com.ximalaya.kidknowledge.bean.book.BookBean;

import java.util.List;

public class BooksBean {
    public boolean showMore;
    public int showCount;
    public boolean hasMore;
    public List<BookBean> books;
}
