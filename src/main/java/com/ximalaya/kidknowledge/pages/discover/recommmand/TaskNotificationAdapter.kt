/*
 * Binds NewTaskNotificationBean items to TaskNotificationView rows created in code, shows each
 * item's taskCount, and reports clicks through OnTaskClickListener. Each holder builds its own
 * view with fixed margins and height. Binding copies the count into the view, and a click reads
 * the count back from that view and passes it to listener.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.bean.module.NewTaskNotificationBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.views.TaskNotificationView

class TaskNotificationAdapter : BaseItemViewBinder<NewTaskNotificationBean, TaskNotificationAdapter.TaskViewHolder>() {

    /**
     * This is overwritten on every bind, so it holds the taskCount of the most recently bound
     * item, not a row the user chose.
     */
    var selectedIndex: Int = 0
    /**
     * It is read at click time, so it can be set or replaced after rows exist. While it is null,
     * clicks do nothing.
     */
    var listener: OnTaskClickListener? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TaskViewHolder = TaskViewHolder(inflater.context)

    override fun onBindViewHolder(holder: TaskViewHolder, item: NewTaskNotificationBean) {
        super.onBindViewHolder(holder, item)
        selectedIndex = item.taskCount
        holder.taskView?.taskNumber = item.taskCount
    }

    inner class TaskViewHolder(context: Context) : RecyclerView.ViewHolder(TaskNotificationView(context)) {

        /**
         * This cast never yields null here, because the constructor always passes a
         * TaskNotificationView.
         */
        val taskView
            get() = itemView as? TaskNotificationView

        init {
            taskView?.let {
                // Rows are full width and a fixed 40dp tall, with 16dp margins at start, end and
                // top. At a density of 2.0 that gives 32px margins and an 80px height.
                val margin = DpConverter.dpToPxFloat(context, 16).toInt()
                val viewHeight = DpConverter.dpToPxFloat(context, 40).toInt()
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight).apply {
                    setMarginStart(margin)
                    setMarginEnd(margin)
                    topMargin = margin
                    height = viewHeight
                    it.layoutParams = this
                }
                it.setOnClickListener(TaskClickListener(it, this@TaskViewHolder, context))
            }
        }

        inner class TaskClickListener(private val taskView: TaskNotificationView, private val holder: TaskViewHolder, private val context: Context) : View.OnClickListener {
            override fun onClick(v: View?) {
                // taskNumber is read from the view when the click happens, so it reports the count
                // set by the latest bind of this holder.
                listener?.onTaskNumberSelected(taskView.taskNumber)
            }
        }

    }

    interface OnTaskClickListener {
        fun onTaskNumberSelected(taskNumber: Int)
    }
}
