/*
 * RxJava error consumer that prints each throwable's stack trace, used by the poster's cover blur
 * stream.
 */
package com.ximalaya.kidknowledge.pages

import io.reactivex.functions.Consumer

internal object ErrorPrinter : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
