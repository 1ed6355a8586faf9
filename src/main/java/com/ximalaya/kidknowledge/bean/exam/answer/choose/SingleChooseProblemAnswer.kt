/*
 * Holds at most one selected item, and selecting another replaces the previous choice.
 */
package com.ximalaya.kidknowledge.bean.exam.answer.choose

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
open class SingleChooseProblemAnswer(allItems: Array<out ChooseItem>) : ChooseProblemAnswer(allItems) {
    var selectedItem: ChooseItem? = null

    override fun selectItem(item: ChooseItem) {
        selectedItem = item
    }

    override fun cancelItem(item: ChooseItem) {
        // Clears the selection for whatever item is passed, even one that is not selected.
        selectedItem = null
    }

    override val selectedItems: List<ChooseItem>
        get() {
            val s = selectedItem
            return if (s != null) {
                listOf(s)
            } else {
                listOf()
            }
        }

    /**
     * Compares by identity, so only the very same instance counts as selected.
     */
    override fun contains(item: ChooseItem): Boolean = selectedItem === item
}
