package com.ximalaya.kidknowledge.bean.exam.problem.subjective

import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.bean.exam.key.Key
import com.ximalaya.kidknowledge.bean.exam.problem.Problem

/**
 * 简答题
 */
class SubjectiveProblem(
        id: Long,
        name: String = "简答题",
        question: String,
        score: Float,
        answer: SubjectiveAnswer? = null,
        key: Key? = null
) : Problem(id, name, question, score, answer, key)
