package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

/**
 * Functional interface with one Boolean query, canDismiss, so lambdas can implement it.
 */
fun interface Dismissible {
    fun canDismiss(): Boolean
}
