/*
 * Binds StudyPageMarkerA to a fixed "more" row that shows no item data. Its only behavior is to
 * pass taps on the whole row to itemClickListener.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import me.drakeet.multitype.ItemViewBinder

class MoreTaskBinder(var context: Context?) : ItemViewBinder<StudyPageMarkerA?, RecyclerView.ViewHolder?>() {
    var itemClickListener: ((item: StudyPageMarkerA) -> Unit)? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: StudyPageMarkerA) {
        // The cast holds because inflateViewHolder is the only source of holders for this binder.
        bindItem(holder as MoreTaskViewHolder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun bindItem(holder: MoreTaskViewHolder, item: StudyPageMarkerA) {
        // The listener is read when the row is tapped, so it can be assigned after binding; with
        // none set the tap is ignored.
        holder.rootView.setOnClickListener { itemClickListener?.invoke(item) }
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MoreTaskViewHolder {
        val view = inflater.inflate(R.layout.layout_more_task, parent, false)
        return MoreTaskViewHolder(view)
    }

    class MoreTaskViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView){

    }
}
