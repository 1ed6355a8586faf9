/*
 * Holds a graded choice question: right and user-picked items as nullable arrays, with examId,
 * correctness and optional analysis handed to Key.
 */
package com.ximalaya.kidknowledge.bean.exam.key.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.Key

open class ChooseProblemKey(
    examId:Long,
    isCorrect: Boolean,
    val rightAnswerItems: Array<ChooseProblemAnswer.ChooseItem>?,
    val userAnswerItems:Array<ChooseProblemAnswer.ChooseItem>?,
    analysis: String? = null
): Key(examId,isCorrect,analysis){

}
