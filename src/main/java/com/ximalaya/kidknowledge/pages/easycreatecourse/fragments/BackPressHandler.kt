/*
 * Single-method contract whose hideLoadingIndicator returns a Boolean, implementable as a lambda.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

fun interface BackPressHandler {
    fun hideLoadingIndicator(): Boolean
}
