/*
 * Binds course records to rows of a RecyclerView that share one row layout. Subclasses supply the
 * courses list and may override inflation or binding. getItemCount reads courses.size, so that
 * list must match the data the adapter was last notified about. Each bind attaches a click handler
 * that reports the row's position and record to onItemClickListener.
 */
package com.ximalaya.kidknowledge.pages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.databinding.BindingAdapters

abstract class CourseListAdapter : RecyclerView.Adapter<CourseListAdapter.CourseViewHolder>() {

    /**
     * Read when a row is clicked, not when it is bound, so setting or clearing it later also
     * affects rows that are already bound.
     */
    var onItemClickListener: ((position: Int, course: CourseRecordEntity) -> Unit)? = null

    abstract val courses: List<CourseRecordEntity>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        bindCourseViewHolder(holder, position)
    }

    open fun inflateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_good_course, parent, false)
        return CourseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    open fun bindCourseViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        // The lambda captures position and course as they were at bind time, so a click reports
        // those values until the row is bound again.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(position, course)
        }
        val subTitle = course.subTitle
        if (subTitle.isNullOrEmpty()) {
            // GONE collapses the subtitle's space instead of leaving a blank line. The else branch
            // must restore VISIBLE because holders are recycled between courses.
            holder.subTitleView.visibility = View.GONE
        } else {
            holder.subTitleView.text = subTitle
            holder.subTitleView.visibility = View.VISIBLE
        }
        // Equal counts take the total form: totalCount 12 with updateCount 12 shows "共12集".
        // updateCount 8 of 12 shows "更新至8集" instead.
        if (course.totalCount == course.updateCount) {
            holder.updateCountView.text = "共${course.updateCount}集"
        } else {
            holder.updateCountView.text = "更新至${course.updateCount}集"
        }
        // Only the value 1 shows the badge; any other value hides it, which also resets recycled
        // rows.
        holder.statusView.visibility = if (course.isNew == 1) View.VISIBLE else View.GONE
        BindingAdapters.setPlayCountText(holder.playCountView, course.playCount, 1)
        holder.titleView.text = course.title
        val lecturerIntro = course.lecturerIntro
        // With no intro, only the lecturer name is shown; otherwise the name and intro are joined
        // with " | ".
        if (lecturerIntro.isNullOrEmpty()) {
            holder.lecturerIntroView.text = course.lecturer
        } else {
            val introText = "${course.lecturer} | ${course.lecturerIntro}"
            holder.lecturerIntroView.text = introText
        }
        // The placeholder colour fills the cover while the image loads, instead of a recycled row
        // keeping the previous course's picture.
        Glide.with(holder.coverView.context)
            .load(course.smallCover)
            .apply(RequestOptions().placeholder(R.color.imgPlaceHolder))
            .into(holder.coverView)
    }

    /**
     * Looks up each child view once, when the holder is created, so binding never repeats
     * findViewById. Any layout inflated for it must contain all seven ids.
     */
    class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.iv_cover)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val subTitleView: TextView = itemView.findViewById(R.id.tv_sub_title)
        val statusView: ImageView = itemView.findViewById(R.id.tv_status)
        val updateCountView: TextView = itemView.findViewById(R.id.tv_update_count)
        val lecturerIntroView: TextView = itemView.findViewById(R.id.tv_lecturer_intro)
        val playCountView: TextView = itemView.findViewById(R.id.tv_play_count)
    }
}
