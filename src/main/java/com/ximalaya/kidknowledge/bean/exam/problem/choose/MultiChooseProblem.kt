package com.ximalaya.kidknowledge.bean.exam.problem.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.Key

/**
 * 多选题
 */
class MultiChooseProblem(
        id: Long,
        name: String = "多选题",
        question: String,
        score: Float,
        answer: MultiChooseProblemAnswer? = null,
        key: Key? = null
) : ChooseProblem(id, name, question, score, answer, key)
