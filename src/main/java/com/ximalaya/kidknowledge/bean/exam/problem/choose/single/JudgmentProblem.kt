package com.ximalaya.kidknowledge.bean.exam.problem.choose.single

import com.ximalaya.kidknowledge.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.choose.JudgmentProblemKey

/**
 * 判断题
 */
class JudgmentProblem(
        id: Long,
        name: String = "判断题",
        question: String,
        score: Float,
        answer: SingleChooseProblemAnswer? = null,
        key: JudgmentProblemKey? = null
) : SingleChooseProblem(id, name, question, score, answer, key)
