/*
 * Swallows RxJava errors: accept casts each value to Throwable, and handle does nothing with it.
 */
package com.ximalaya.kidknowledge.pages.train

import io.reactivex.functions.Consumer

internal object ErrorIgnoreConsumer: Consumer<Any> {
    override fun accept(t: Any) {
        handle(t as Throwable)
    }

    fun handle(throwable: Throwable) {
        // ignore it
    }
}
