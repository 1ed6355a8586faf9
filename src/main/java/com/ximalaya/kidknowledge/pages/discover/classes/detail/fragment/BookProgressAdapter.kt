/*
 * Shows book rows through CommonBookViewBinder, replacing the progress text with the book's
 * lecturer name and a fixed suffix.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment

import android.app.Activity
import com.ximalaya.kidknowledge.bean.book.BookBean
import com.ximalaya.kidknowledge.pages.train.detail.CommonBookViewBinder

class BookProgressAdapter(var activity: Activity) : CommonBookViewBinder(activity) {

    override fun bindBook(holder: BookViewHolder, data: BookBean) {
        // The base binding runs first, so this progress text overwrites whatever it set.
        super.bindBook(holder, data)
        holder.progressText.setText(data.lecturer + " 领读")
    }
}
