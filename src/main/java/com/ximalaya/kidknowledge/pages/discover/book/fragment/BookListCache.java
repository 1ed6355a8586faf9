/*
 * Holds the last category list and first book page the presenter received, so its load checks can
 * tell which request has produced data.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment;

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean;

public class BookListCache {
    public ListBooksBean listBooks;
    public BookCategoriesBean categories;

    public void clear(){
        listBooks = null;
        categories = null;
    }
}
