/*
 * Shared RxJava onError callback that receives stream errors and discards them in an empty
 * handler.
 */
package com.ximalaya.kidknowledge.pages.login.password

import io.reactivex.functions.Consumer

/**
 * 忽略异常
 */
object DefaultErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        handleError(e)
    }

    private fun handleError(e: Throwable) {}
}
