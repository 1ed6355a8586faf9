/*
 * Shows a cancelable AlertDialog with a grid of exam problems from GridViewAdapter, pinned to the
 * bottom of the screen at full width. The constructor inflates the layout and wires the grid,
 * adapter and dialog together, so updateProblems and show can be called in either order
 * afterwards. updateProblems hands the array to the adapter and, for more than 25 problems, caps
 * the grid at the summed height of five measured items before refreshing.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.exam.problem.Problem
import com.ximalaya.kidknowledge.pages.exam.problem.GridViewAdapter
import com.ximalaya.kidknowledge.service.account.AccountDelegate

class AnswerDialog : View.OnClickListener {

    /**
     * 当前上下文
     */
    private val context: Context

    /**
     * 弹窗
     */
    private val dialog: AlertDialog

    /**
     * 弹窗布局
     */
    val dialogView: View

    private val userIdLazy by lazy { AnswerUserIdFunction.invoke() }

    /**
     * GridView
     */
    var gridView: GridView? = null
    private var adapter: GridViewAdapter? = null

    /**
     * 构造函数
     * @param context 上下文
     */
    constructor(context: Context) {
        this.context = context
        dialogView = LayoutInflater.from(context).inflate(R.layout.answer_dialog_layout, null)
        adapter = GridViewAdapter(context)
        gridView = dialogView.findViewById(R.id.grid_answer)
        gridView?.adapter = adapter
        dialog = AlertDialog.Builder(context).setView(dialogView).setCancelable(true).create()
    }

    /**
     * 更新GridView
     *
     */
    fun updateProblems(problems: Array<Problem>?) {
        // problems must not be null: the adapter receives it first, then the size check throws on
        // null. With 26 or more problems the grid is shrunk, and with 25 or fewer its height stays
        // as the layout sets it.
        adapter?.setProblems(problems)
        if (problems!!.size > 25)
            adjustGridHeight()
        adapter?.notifyDataSetChanged()
    }

    /**
     * 以5个条目的高度之和作为GridView的高度
     */
    fun adjustGridHeight() {
        val listAdapter = adapter ?: return

        // 计算GridView的高度
        var totalHeight = 0
        // Measures adapter positions 1 through 5 with unspecified specs (0, 0) and sums their
        // heights, so the adapter needs at least six items, which the caller's more-than-25 check
        // provides; five items of 40 px give a 200 px grid.
        for (i in 1..5) {
            val listItem = listAdapter.getView(i, null, gridView)
            listItem!!.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val params = gridView?.getLayoutParams() // 获取GridView的LayoutParams对象
        params?.height = totalHeight // 更新GridView的高度属性
      (params as ViewGroup.MarginLayoutParams).setMargins(10, 10, 10, 10)

        gridView?.setLayoutParams(params) // 为GridView设置新的LayoutParams对象
    }

    /**
     * 显示弹窗
     */
    fun show() {
        dialog.show()
        // Window styling happens after show(); if the dialog has no window, the adapter refresh
        // and styling are skipped.
        val window: Window = dialog.getWindow() ?: return
        adapter?.notifyDataSetChanged()
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
    }

    /**
     * 隐藏弹窗
     */
    fun dismiss() {
        dialog.dismiss()
    }



    /**
     * Only a click on the view with id tvAISet closes the dialog; any other view is ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id==R.id.tvAISet){
            dismiss()
        }
    }

    private object AnswerUserIdFunction : kotlin.jvm.functions.Function0<Long> {
        override fun invoke(): Long {
            (MainApplication.getInstance().getService("account") as AccountDelegate?)?.apply {
                val currentAccount = currentAccount
                currentAccount?.let {
                    return it.userInfo?.uid ?: 0L
                }
            }
            return 0L
        }
    }


}
