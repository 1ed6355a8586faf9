/*
 * Opens the book list screen for a tapped category after the base binder's own handling. It fires
 * a view intent on a fixed link and passes the category id as an extra.
 */
package com.ximalaya.kidknowledge.pages.discover.book.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.ximalaya.kidknowledge.bean.category.BaseCategory
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryFragmentViewBinder

/**
 * 默认类别点击需要实现的回调
 */
class BookCategoryClickHandler(var activity:Activity) : CategoryFragmentViewBinder(activity) {
    override fun onCategoryClicked(data: BaseCategory?) {
        super.onCategoryClicked(data)
        var intent =Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list"));
        // When data is null, the categoryId extra is put as null.
        intent.putExtra("categoryId",data?.categoryId)
        activity.startActivity(intent)
    }

}
