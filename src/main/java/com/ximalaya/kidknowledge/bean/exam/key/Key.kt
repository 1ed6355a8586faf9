package com.ximalaya.kidknowledge.bean.exam.key

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
open class Key(val questionId: Long, val isCorrect: Boolean, val analysis: String? = null)
