/*
 * Supplies the footer row for a multitype list. onCreateViewHolder inflates the
 * item_study_list_end layout into an EndViewHolder, and onBindViewHolder hands each FooterItem to
 * bindItem, whose body is empty, so the row stays exactly as inflated. The constructor's context
 * is kept in a public mutable field.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R

import me.drakeet.multitype.ItemViewBinder

class BookListEndBinder (context: Context?) : ItemViewBinder<FooterItem, BookListEndBinder.EndViewHolder>() {
    override fun onBindViewHolder(holder: EndViewHolder, item: FooterItem) {
        bindItem(holder, item)
    }

    var context: Context? = null

    init {
        this.context = context
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EndViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EndViewHolder {
        // Passing parent with attachToRoot false lets the layout params resolve against the
        // RecyclerView while leaving it to attach the view itself.
        val view = inflater.inflate(R.layout.item_study_list_end, parent, false)
        return EndViewHolder(view)
    }


    protected fun bindItem(holder: EndViewHolder, item: FooterItem) {
    }

    class EndViewHolder : RecyclerView.ViewHolder{
        /**
         * Holds the same view that is passed to the base ViewHolder constructor.
         */
        var itemView: View;

        constructor(itemview: View) : super(itemview) {
            this.itemView = itemview;
        }
    }
}
