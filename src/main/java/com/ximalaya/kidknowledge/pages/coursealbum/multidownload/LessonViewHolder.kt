/*
 * Holds a lesson row whose item view is a SelectableDownloadItemView built in code, and returns
 * that view typed for binding.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.multidownload

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.views.SelectableDownloadItemView

class LessonViewHolder(context: Context) : RecyclerView.ViewHolder(SelectableDownloadItemView(context)){
    fun getDownloadItemView(): SelectableDownloadItemView? = itemView as? SelectableDownloadItemView
}
