package com.ximalaya.kidknowledge.bean.exam.answer.subjective

import com.ximalaya.kidknowledge.bean.exam.answer.Answer

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
class SubjectiveAnswer(var item: SubjectiveAnswerItem?) : Answer() {
    //由一段主观题的文字构成
    class SubjectiveAnswerItem(
        var userAnswer: String?,
        name: String? = null,
        displayName: String? = null,
        description: String? = null
    ) : Item(name, displayName, description, null)
}
