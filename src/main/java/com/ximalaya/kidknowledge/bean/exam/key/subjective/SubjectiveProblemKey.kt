/*
 * Graded free-text answer: the user and correct text plus full and earned score, on top of Key's
 * fields.
 */
package com.ximalaya.kidknowledge.bean.exam.key.subjective

import com.ximalaya.kidknowledge.bean.exam.key.Key

class SubjectiveProblemKey(
    val userAnswer: String?,
    val correctAnswer: String?,
    val score: Int,
    val userScore: Int,
    examId: Long,
    isCorrect: Boolean,
    analysis: String? = null
) : Key(examId, isCorrect, analysis) {


    /**
     * Checks only for null, so a blank analysis still counts.
     */
    fun hasAnalysis():Boolean{
      return  analysis != null
    }
}
