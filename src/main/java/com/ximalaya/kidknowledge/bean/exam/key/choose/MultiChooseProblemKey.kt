/*
 * Key for a multiple-choice question; adds nothing to ChooseProblemKey and passes the right and
 * user item arrays through unchanged.
 */
package com.ximalaya.kidknowledge.bean.exam.key.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer

class MultiChooseProblemKey(
    examId:Long,
    isCorrect: Boolean,
    rightAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?,
    userAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?,
    analysis: String? = null
): ChooseProblemKey(examId,isCorrect,rightAnswerItems,userAnswerItems,analysis){

}
