/*
 * Reports a choice item as checked only when the problem's key is a ChooseProblemKey whose user
 * answer items contain that item.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.choose.ChooseProblemKey
import com.ximalaya.kidknowledge.bean.exam.problem.Problem

/**
 * Description:专门用来答完题后的选择题答案的适配器
 */
class ChooseAnswerChecker: ProblemAdapter() {
    override fun isItemChecked(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean {
        val key = problem.key
        return if (key != null && key is ChooseProblemKey) {
            // A null answer list yields false.
            key.userAnswerItems?.contains(currentItem) ?: false
        } else false
    }

}
