/*
 * Writes text typed into a subjective problem's holder into its SubjectiveAnswer, updating the
 * existing item or creating one when it is missing. A single shared instance serves every adapter.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer

internal class SubjectiveAnswerUpdater : Function3<ProblemAdapter.SubjectiveHolder, SubjectiveAnswer, String?, Unit> {

    override fun invoke(
        holder: ProblemAdapter.SubjectiveHolder,
        answer: SubjectiveAnswer,
        userAnswer: String?
    ) {
        applyUserAnswer(holder, answer, userAnswer)
    }


    private fun applyUserAnswer(
        holder: ProblemAdapter.SubjectiveHolder,
        answer: SubjectiveAnswer,
        userAnswer: String?
    ) {
        // An existing item is updated in place; otherwise a new item holding the text is created,
        // and either one is stored back on the answer.
        val item = answer.item?.apply {
            this.userAnswer = userAnswer
        } ?: SubjectiveAnswer.SubjectiveAnswerItem(userAnswer)
        answer.item = item
    }


    companion object {
        val instance = SubjectiveAnswerUpdater()
    }
}
