/*
 * Base for choice answers. allItems fixes the options and subclasses store the selection. Each
 * index overload reads allItems[pos] and passes it to the item overload, so a pos outside the
 * array throws ArrayIndexOutOfBoundsException.
 */
package com.ximalaya.kidknowledge.bean.exam.answer.choose

import com.ximalaya.kidknowledge.bean.exam.answer.Answer

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
abstract class ChooseProblemAnswer(val allItems: Array<out ChooseItem>) : Answer() {

    open class ChooseItem(name: String?, displayName: String?, description: String?, list: String?) :
        Item(name, displayName, description, list)

    abstract val selectedItems: List<ChooseItem>

    abstract fun selectItem(item: ChooseItem)
    fun selectItem(pos: Int) = selectItem(allItems[pos])

    abstract fun cancelItem(item: ChooseItem)
    fun cancelItem(pos: Int) = cancelItem(allItems[pos])

    abstract fun contains(item: ChooseItem): Boolean
    fun contains(pos: Int): Boolean = contains(allItems[pos])
}
