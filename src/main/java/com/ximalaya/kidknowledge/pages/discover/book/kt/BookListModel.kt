/*
 * Holds the two responses the book tab needs, the first book page and the categories; clear drops
 * both, which makes the presenter's hasContent false.
 */
package com.ximalaya.kidknowledge.pages.discover.book.kt

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverModel

/**
 * 默认栏目列表的model
 */
class BookListModel : DiscoverModel() {
    var listBooks: ListBooksBean? = null
    var categories: BookCategoriesBean? = null

    fun clear() {
        listBooks = null
        categories = null
    }
}
