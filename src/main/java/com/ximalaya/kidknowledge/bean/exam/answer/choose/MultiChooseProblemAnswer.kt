/*
 * Keeps any number of selected items in a set, so selecting twice stores one entry and cancelling
 * an unselected item does nothing.
 */
package com.ximalaya.kidknowledge.bean.exam.answer.choose

/**
 * 注意，所有子类中不允许存在任何事件相关的方法
 */
class MultiChooseProblemAnswer(allItems: Array<out ChooseItem>) : ChooseProblemAnswer(allItems) {
    val mSelectedItems = mutableSetOf<ChooseItem>()
    override fun selectItem(item: ChooseItem) {
        mSelectedItems.add(item)
    }

    override fun cancelItem(item: ChooseItem) {
        mSelectedItems.remove(item)
    }

    /**
     * Each read builds a new list in the order items were first selected.
     */
    override val selectedItems: List<ChooseItem>
        get() = mSelectedItems.toList()

    override fun contains(item: ChooseItem): Boolean =
        mSelectedItems.contains(item)
}
