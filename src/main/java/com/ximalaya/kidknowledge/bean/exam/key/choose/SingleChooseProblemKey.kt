/*
 * Wraps one right item and one user item into ChooseProblemKey's arrays, so single-answer keys
 * share the multi-item shape.
 */
package com.ximalaya.kidknowledge.bean.exam.key.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer

/**
 * A null item stays null rather than becoming an empty array.
 */
open class SingleChooseProblemKey(
    examId:Long,
    isCorrect: Boolean,
    rightAnswerItem: ChooseProblemAnswer.ChooseItem?,
    userAnswerItem:ChooseProblemAnswer.ChooseItem?,
    analysis: String? = null
): ChooseProblemKey(examId,isCorrect,
    rightAnswerItem?.let { arrayOf(rightAnswerItem)  },
    userAnswerItem?.let {  arrayOf(userAnswerItem) },
    analysis){

}
