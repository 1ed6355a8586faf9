/*
 * A single-choice answer whose options are always the shared objects TrueItem then FalseItem, so
 * index 0 means true and 1 means false; raw keeps that boolean.
 */
package com.ximalaya.kidknowledge.bean.exam.answer.choose

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
class JudgmentProblemAnswer() : SingleChooseProblemAnswer(arrayOf<ChooseItem>(JudgmentItem.TrueItem, JudgmentItem.FalseItem)) {
    sealed class JudgmentItem(name: String?, displayName: String?, description: String?, val raw: Boolean) :
        ChooseItem(name, displayName, description, null) {
        object TrueItem : JudgmentItem("T", "A", "正确", true)
        object FalseItem : JudgmentItem("F", "B", "错误", false)
    }
}
