/*
 * Defines the base answer type, its option data and a factory that builds the answer matching a
 * problem class. generateAnswer compares the given class by equality with three problem classes.
 * Choice answers wrap the caller's item array, a judgment answer makes its own items, and any
 * other class yields null.
 */
package com.ximalaya.kidknowledge.bean.exam.answer

import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.JudgmentProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.problem.Problem
import com.ximalaya.kidknowledge.bean.exam.problem.choose.MultiChooseProblem
import com.ximalaya.kidknowledge.bean.exam.problem.choose.single.JudgmentProblem
import com.ximalaya.kidknowledge.bean.exam.problem.choose.single.SingleChooseProblem
import kotlin.reflect.KClass

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
abstract class Answer {
    /**
     * Plain holder of an option's texts and image list; every field may be null.
     */
    abstract class Item(
        val name: String?,
        val displayName: String?,
        val description: String?,
        val imglist: String?
    )

    class Factory {
        fun generateAnswer(problemClass: KClass<Problem>, answerItemList: Array<out Item>? = null): Answer? {
            return when (problemClass) {
                SingleChooseProblem::class -> {
                    answerItemList.let {
                        // isArrayOf checks the array's runtime element type, not its contents: an
                        // Array<Item> that holds only ChooseItems still gives null, while an array
                        // created as Array<ChooseItem> passes.
                        if (it == null || !it.isArrayOf<ChooseProblemAnswer.ChooseItem>()) {
                            null
                        } else {
                            SingleChooseProblemAnswer(it as Array<out ChooseProblemAnswer.ChooseItem>)
                        }
                    }
                }
                MultiChooseProblem::class -> {
                    answerItemList.let {
                        if (it == null || !it.isArrayOf<ChooseProblemAnswer.ChooseItem>()) {
                            null
                        } else {
                            MultiChooseProblemAnswer(it as Array<out ChooseProblemAnswer.ChooseItem>)
                        }
                    }
                }
                // The item list is ignored here, because this answer builds its own two options.
                JudgmentProblem::class -> {
                    JudgmentProblemAnswer()
                }
                else -> null
            }
        }
    }
}
