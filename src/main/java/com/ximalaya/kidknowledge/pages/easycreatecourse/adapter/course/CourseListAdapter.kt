/*
 * Shows a nullable list of Course items in a RecyclerView, one inflated row per course, and
 * forwards taps on a row or its more icon to optional callbacks. onBindViewHolder fills the
 * CourseViewHolder through bind, or blanks it through unbind when there is no course. The callback
 * properties are read at tap time, so they can be assigned after rows are bound.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.databinding.BindingAdapters
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils

internal class CourseListAdapter(lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<CourseListAdapter.CourseViewHolder>() {
    /**
     * The adapter holds this reference as given and keeps no copy, so after replacing or changing
     * it the owner must call a notify method for rows to refresh; null counts as empty.
     */
    var courses: List<Course>? = null

    var onMoreClickListener: ((Course, Int) -> Unit)? = null

    var onItemClickListener: ((Course, Int) -> Unit)? = null

    override fun onBindViewHolder(viewHolder: CourseViewHolder, position: Int) {
        // Null only when courses is null, which sends the row to unbind.
        val course = courses?.get(position)
        when (course) {
            null -> viewHolder.unbind()
            else -> viewHolder.bind(course, View.OnClickListener {
                onMoreClickListener?.invoke(course, position)
            }, View.OnClickListener {
                onItemClickListener?.invoke(course, position)
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): CourseViewHolder {
        return CourseViewHolder(viewGroup)
    }

    override fun getItemCount(): Int {
        return courses?.size ?: 0
    }

    /**
     * Inflates the row with attachToRoot false because RecyclerView attaches the view itself;
     * child views are looked up once here and reused on every rebind.
     */
    class CourseViewHolder(viewToAttach: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(viewToAttach.context).inflate(
                R.layout.easy_create_course_item_course,
                viewToAttach,
                false
            )
        ) {
        private val titleView =
            itemView.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
        private val descriptionView =
            itemView.findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription)
        private val timeView = itemView.findViewById<AppCompatTextView>(R.id.appCompatTextViewTime)
        private val coverView =
            itemView.findViewById<AppCompatImageView>(R.id.appCompatImageViewCourse)
        private val moreView =
            itemView.findViewById<AppCompatImageView>(R.id.appCompatImageViewMore)
        private val playCountView = itemView.findViewById<TextView>(R.id.tv_play_count)

        fun bind(
            course: Course,
            onMoreClickListener: View.OnClickListener,
            onClickListener: View.OnClickListener
        ) {
            titleView.text = course.name ?: ""
            descriptionView.text =
                "更新" + TextFormatUtils.formatDateWithPattern(course.latestUpdateTime, "yyyy/MM/dd")
            val shelfStatus = course.shelfStatus
            // The safe call gives null for a null shelfStatus, so null falls to the else branch
            // just like any value other than 1.
            if (shelfStatus?.equals(1) == true) {
                timeView.visibility = View.VISIBLE
                val corpCourseStatus = course.corpCourseStatus
                // Only corpCourseStatus 4 or 5 get a label with its own color; any other value,
                // null included, shows empty text.
                if (corpCourseStatus?.equals(4) == true) {
                    timeView.text = "审核中"
                    timeView.setTextColor(itemView.resources.getColor(R.color.color_c10_c1_yellow))
                } else if (corpCourseStatus?.equals(5) == true) {
                    timeView.text = "审核失败"
                    timeView.setTextColor(itemView.resources.getColor(R.color.text_c6))
                } else {
                    timeView.text = ""
                }
            } else {
                // INVISIBLE rather than GONE keeps the view's space in the layout.
                timeView.visibility = View.INVISIBLE
            }
            Glide.with(itemView)
                .load(course.coverImageUrl)
                .into(coverView)
            BindingAdapters.setPlayCountText(playCountView, course.playCount,1)
            // Listeners are replaced on every bind, so a recycled row never keeps an earlier
            // course's handlers.
            moreView.setOnClickListener(onMoreClickListener)
            itemView.setOnClickListener(onClickListener)
        }

        /**
         * Empties text, image and both click listeners, so the row shows nothing from an earlier
         * course and ignores taps.
         */
        fun unbind() {
            titleView.text = null
            descriptionView.text = null
            timeView.text = null
            coverView.setImageDrawable(null)
            moreView.setOnClickListener(null)
            itemView.setOnClickListener(null)
        }
    }
}
