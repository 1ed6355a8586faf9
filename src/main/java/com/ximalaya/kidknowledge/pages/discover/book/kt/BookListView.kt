/*
 * Extends the discover view with the callback for a page of books, where null means no usable
 * page.
 */
package com.ximalaya.kidknowledge.pages.discover.book.kt

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksDataBean
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverView

interface BookListView : DiscoverView {
    fun onBooksLoaded(listBooks: ListBooksDataBean?)
}
