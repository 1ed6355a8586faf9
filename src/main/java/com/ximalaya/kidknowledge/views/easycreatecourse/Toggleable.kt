/*
 * Contract for views that report, flip and set a checked state.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

/**
 * 可以选中，取消选中的view
 */
interface Toggleable {

    fun isChecked(): Boolean

    fun toggle()

    fun setChecked(checked: Boolean)
}
