package com.ximalaya.kidknowledge.bean.exam.problem.choose.single

import com.ximalaya.kidknowledge.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.choose.SingleChooseProblemKey
import com.ximalaya.kidknowledge.bean.exam.problem.choose.ChooseProblem

/**
 * 单选题
 * 包括判断题
 */
open class SingleChooseProblem(
        id: Long,
        name: String = "单选题",
        question: String,
        score: Float,
        answer: SingleChooseProblemAnswer? = null,
        key: SingleChooseProblemKey? = null
) : ChooseProblem(id, name, question, score, answer, key)
