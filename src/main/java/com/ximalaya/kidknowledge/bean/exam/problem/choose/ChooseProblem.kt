package com.ximalaya.kidknowledge.bean.exam.problem.choose

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.key.Key
import com.ximalaya.kidknowledge.bean.exam.problem.Problem

/**
 * 选择题
 * 包括单选题, 多选题, 判断题
 */
open class ChooseProblem(
        id: Long,
        name: String = "选择题",
        question: String,
        score: Float,
        answer: ChooseProblemAnswer? = null,
        key: Key? = null
) : Problem(id, name, question, score, answer, key) {

    /**
     * 用户所选的项
     */
    val selectedItems = mutableListOf<ChooseProblemAnswer.ChooseItem>()
}
