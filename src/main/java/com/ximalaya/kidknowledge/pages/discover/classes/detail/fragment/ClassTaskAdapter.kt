/*
 * Binds class task rows for a RecyclerView list. onCreateViewHolder inflates item_class_task and
 * caches its child views in ClassTaskViewHolder. onBindViewHolder then picks a tag, a title field
 * and the completion text from the item's type code. A tap on a row passes the bound item to
 * clickListener, which the owner sets; while it is null, taps do nothing. Each handled type shows
 * the course layout and hides the exam info view.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.widgets.ExamInfoView
import com.ximalaya.kidknowledge.widgets.TaskTagView

class ClassTaskAdapter(var activity: Activity) : BaseItemViewBinder<ClassTaskTypeBean, ClassTaskAdapter.ClassTaskViewHolder>() {

    /**
     * Set by the owner to react to row taps; it receives the whole ClassTaskTypeBean, not only its
     * inner task.
     */
    var clickListener: ((ClassTaskTypeBean) -> Unit)? = null

    protected override fun onBindViewHolder(holder: ClassTaskViewHolder, item: ClassTaskTypeBean) {
        super.onBindViewHolder(holder, item)
        // The lambda reads clickListener when the row is tapped, so a listener set after binding
        // still takes effect.
        holder.itemView.setOnClickListener {
            clickListener?.invoke(item)
        }
        val task = item.item
        val type = item.type
        // Only types 20, 15, 16, 9 and 8 are handled; any other type sets no text and no tag here.
        when(type) {
            20 -> {
                val completeCount = task.completedMemberCount ?: 0
                holder.courseView?.let {
                    // A null completed count shows as 0, and a memberCount of 0 or less drops the
                    // total: 3 done with memberCount 0 gives "3人完成", with 10 gives "3/ 10人完成".
                    it.text = if (task.memberCount <= 0) "${completeCount}人完成" else "${completeCount}/ ${task.memberCount}人完成"
                }
                holder.showCourseLayout()
                holder.titleView?.text = task.title
                holder.subTitleView?.text = task.tip
                holder.taskTagView?.showProject(activity)
            }
            15, 16 -> {
                val completeCount = task.completedMemberCount ?: 0
                holder.courseView?.let {
                    it.text = if (task.memberCount <= 0) "${completeCount}人完成" else "${completeCount}/ ${task.memberCount}人完成"
                }
                holder.showCourseLayout()
                // Types 15, 16 and 9 take their title from examName, while 20 and 8 use title.
                holder.titleView?.text = task.examName
                holder.subTitleView?.text = task.tip
                holder.itemView.setOnClickListener {
                    clickListener?.invoke(item)
                }
                // Within this branch, type 15 gets the homework tag and 16 the question tag.
                when(item.type) {
                    15 -> holder.taskTagView?.showHomework(activity)
                    else -> holder.taskTagView?.showQuestion(activity)
                }

            }
            9 -> {
                val completeCount = task.completedMemberCount ?: 0
                holder.courseView?.let {
                    it.text = if (task.memberCount <= 0) "${completeCount}人完成" else "${completeCount}/ ${task.memberCount}人完成"
                }
                holder.showCourseLayout()
                holder.titleView?.text = task.examName
                holder.subTitleView?.text = task.tip
                holder.taskTagView?.showExam(activity)
            }
            8 -> {
                val completeCount = task.completedMemberCount ?: 0
                holder.courseView?.let {
                    it.text = if (task.memberCount <= 0) "${completeCount}人完成" else "${completeCount}/ ${task.memberCount}人完成"
                }
                holder.showCourseLayout()
                holder.titleView?.text = task.title
                holder.subTitleView?.text = task.tip
                val courseCount = task.courseCount?:0
                val bookCount = task.bookCount?:0
                val examCount = task.examCount?:0
                //隐藏内容数量展示
                holder.taskTagView?.showTraining(activity)

            }
        }
    }


    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ClassTaskViewHolder {
        // attachToRoot is false so the RecyclerView adds the row itself; the parent supplies only
        // the layout params.
        val itemview = inflater.inflate(R.layout.item_class_task, parent, false)
        return ClassTaskViewHolder(itemview)
    }


    /**
     * Each child view is looked up once per holder; the fields are nullable, so binding skips any
     * view the layout lacks.
     */
    class ClassTaskViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView = itemview
        var titleView: TextView? = itemview.findViewById(R.id.tvTitle)
        var subTitleView: TextView? = itemview.findViewById(R.id.tvSubTitle)
        var courseView: TextView? = itemview.findViewById(R.id.tvCourse)
        var examInfoView: ExamInfoView? = itemview.findViewById(R.id.examInfoView)
        var courseLayout: LinearLayout? = itemview.findViewById(R.id.llCourse)
        var examTagView: ImageView? = itemview.findViewById(R.id.ivExamTag)
        var taskTagView: TaskTagView? = itemview.findViewById(R.id.taskTag)

        /**
         * Uses INVISIBLE rather than GONE, so the hidden area keeps its space and the row height
         * does not change between the two modes.
         */
        fun  showCourseLayout() {
            examInfoView?.visibility = View.INVISIBLE
            courseLayout?.visibility = View.VISIBLE
        }


        /**
         * The inverse of showCourseLayout; onBindViewHolder never calls it.
         */
        fun showExamInfo() {
            examInfoView?.visibility = View.VISIBLE
            courseLayout?.visibility = View.INVISIBLE
        }
    }
}
