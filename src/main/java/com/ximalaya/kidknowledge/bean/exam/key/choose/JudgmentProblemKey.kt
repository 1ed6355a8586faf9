/*
 * Key for a judgment question, graded as a single choice: the right and user items each become a
 * one-element array, or null.
 */
package com.ximalaya.kidknowledge.bean.exam.key.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.JudgmentProblemAnswer

class JudgmentProblemKey(
    examId:Long,
    isCorrect: Boolean,
    rightAnswerItem: JudgmentProblemAnswer.JudgmentItem?,
    userAnswerItem:JudgmentProblemAnswer.JudgmentItem?,
    analysis: String? = null

): SingleChooseProblemKey(examId,isCorrect,rightAnswerItem,userAnswerItem,analysis){

}
