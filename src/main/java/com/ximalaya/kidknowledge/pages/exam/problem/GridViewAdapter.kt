/*
 * Grid of numbered cells, one per problem, showing a highlighted style when that problem is
 * answered: a choice answer with at least one selected item, or a subjective answer with a
 * non-empty user answer. Tapping a cell asks the hosting ExamBaseActivity to jump to that problem.
 * The problem array is replaced without notifyDataSetChanged, so callers must refresh the grid
 * themselves.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.bean.exam.problem.Problem

class GridViewAdapter(private val context: Context) : BaseAdapter() {
    private var problems: Array<Problem>? = null

    override fun getItem(position: Int): Any {
        return getProblem(position)
    }

    fun setProblems(problems: Array<Problem>?) {
        this.problems = problems
    }

    fun getProblems(): Array<Problem>? {
        return this.problems
    }

    fun updateProblems(problems: Array<Problem>?) {
        this.problems = problems
    }

    /**
     * Throws if no array is set; the grid only asks for positions below getCount, which is 0 in
     * that case.
     */
    fun getProblem(position: Int): Problem {
        return problems!![position]
    }

    override fun getCount(): Int {
        return problems?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val viewHolder: ViewHolder
        // Views are recycled; a new cell stores its title view in a holder kept in the tag so
        // later rebinding skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_answer_card, null)
            viewHolder = ViewHolder()
            viewHolder.setTitleView(convertView.findViewById<View>(R.id.tv_name) as TextView)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        val titleView = viewHolder.getTitleView()!!
        titleView.text = (position + 1).toString()
        // Every cell is first reset to the unanswered style, because a recycled view may still
        // carry the highlighted one.
        titleView.background = context.resources.getDrawable(R.drawable.backgroud_item)
        titleView.setTextColor(context.resources.getColor(R.color.color_7D8182))
        //获取answer
        val chooseAnswer = getProblem(position).answer
        // Any other answer type leaves the cell in the unanswered style.
        if(chooseAnswer is ChooseProblemAnswer){
            val hasSelection = (chooseAnswer.selectedItems.isEmpty() == false)
            if (hasSelection == true) {
                if (chooseAnswer.selectedItems.size > 0) {
                    titleView.background = context.resources.getDrawable(R.drawable.backgroud_item_s)
                    titleView.setTextColor(context.resources.getColor(R.color.main_button_bg_default))
                }
            } else {
                //未做
            }
        }
        val subjectiveAnswer = getProblem(position).answer
        // An answer whose item or userAnswer is null, or whose userAnswer is empty, stays
        // unanswered.
        if(subjectiveAnswer is SubjectiveAnswer){
            val userAnswer = subjectiveAnswer.item?.userAnswer
            if (userAnswer == null) {
                //未做
            } else {
                if (userAnswer?.isEmpty() == false) {
                    titleView.background = context.resources.getDrawable(R.drawable.backgroud_item_s)
                    titleView.setTextColor(context.resources.getColor(R.color.main_button_bg_default))
                }
            }
        }

        // Taps do nothing unless the adapter was created with an ExamBaseActivity as its context.
        convertView?.setOnClickListener {
            if (context is ExamBaseActivity) {
                context.selectPosition(position)
            }
        }
        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the number label of one cell between recycles.
     */
    inner class ViewHolder {
        private var titleView: TextView? = null

        fun getTitleView(): TextView? {
            return titleView
        }

        fun setTitleView(titleView: TextView?) {
            this.titleView = titleView
        }
    }
}
