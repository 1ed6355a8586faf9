/*
 * Renders a header row that states how many exams an ExamList holds. onBindViewHolder casts the
 * item to ExamList and writes the count into the title view of an item_train_title row.
 */
package com.ximalaya.kidknowledge.pages.train.examlist

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R

import me.drakeet.multitype.ItemViewBinder

class ExamTitleAdapter(activity: Activity) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    var activity: Activity

    init {
        this.activity = activity
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Assumes this binder is registered only for ExamList items; any other item throws
        // ClassCastException.
        bindTitle(holder as ExamTitleViewHolder, item as ExamList)
    }

    @SuppressLint("SetTextI18n")
    protected fun bindTitle(holder: ExamTitleViewHolder, item: ExamList) {
        // The size of list is preferred over totalCount. For example, a list of 3 items with a
        // totalCount of 10 shows "共3个考试"; totalCount is used only when list is null.
        holder.titleView?.text = "共" + (if (item.list != null) item.list?.size else item.totalCount) + "个考试"

    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamTitleViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.item_train_title, parent, false)
        return ExamTitleViewHolder(view)
    }

    class ExamTitleViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView: View = itemview
        var titleView: TextView? = rootView.findViewById(R.id.tvTitle)
    }
}
