/*
 * Shared RxJava Consumer that prints the stack trace of each error it receives.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Any> {

    override fun accept(throwable: Any) {
        // Casts to Throwable, so passing any other type throws ClassCastException.
        printError(throwable as Throwable)
    }

    fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
