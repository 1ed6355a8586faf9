/*
 * Marks a choice item as checked only when the problem's answer is a ChooseProblemAnswer whose
 * selectedItems contains that item; a null answer or any other answer type gives unchecked.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.problem.Problem

class ChooseAnswerAdapter: ProblemAdapter() {

    override fun isItemChecked(currentItem: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean {
        val answer: Answer? = problem.answer
        return if (answer is ChooseProblemAnswer) {
            answer.selectedItems.contains(currentItem)
        } else {
            false
        }
    }

}
