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

    fun getProblem(position: Int): Problem {
        return problems!![position]
    }

    override fun getCount(): Int {
        return problems?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_answer_card, null)
            viewHolder = ViewHolder()
            viewHolder.setTitleView(convertView.findViewById<View>(R.id.tv_name) as TextView)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        val `object` = viewHolder.getTitleView()!!
        `object`.text = (position + 1).toString()
        `object`.background = context.resources.getDrawable(R.drawable.backgroud_item)
        `object`.setTextColor(context.resources.getColor(R.color.color_7D8182))
        //获取answer
        val ex = getProblem(position).answer
        if(ex is ChooseProblemAnswer){
            val item = (ex.selectedItems.isEmpty() == false)
            if (item == true) {
                if (ex.selectedItems.size > 0) {
                    `object`.background = context.resources.getDrawable(R.drawable.backgroud_item_s)
                    `object`.setTextColor(context.resources.getColor(R.color.main_button_bg_default))
                }
            } else {
                //未做
            }
        }
        val sx = getProblem(position).answer
        if(sx is SubjectiveAnswer){
            val item = sx.item?.userAnswer
            if (item == null) {
                //未做
            } else {
                if (item?.isEmpty() == false) {
                    `object`.background = context.resources.getDrawable(R.drawable.backgroud_item_s)
                    `object`.setTextColor(context.resources.getColor(R.color.main_button_bg_default))
                }
            }
        }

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
