/*
 * Renders a CourseShareView item in a RecyclerView as the fixed fragment_no_inner_course
 * placeholder layout. Only holder creation is overridden, and the holder just wraps the inflated
 * view without writing any item data into it.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder

class NoInnerCourseAdapter : BaseItemViewBinder<CourseShareView, NoInnerCourseAdapter.NoCourseViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): NoCourseViewHolder {
        // attachToRoot false leaves attaching to RecyclerView, while parent still supplies the
        // layout params.
        val view = inflater.inflate(R.layout.fragment_no_inner_course, parent, false)
        return NoCourseViewHolder(view)
    }

    class NoCourseViewHolder (var itemview: View) : RecyclerView.ViewHolder(itemview)
}
