/*
 * Consumes RxJava errors and does nothing with them, so failures leave no trace.
 */
package com.ximalaya.kidknowledge.pages

import io.reactivex.functions.Consumer

internal object SilentErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ignoreError(throwable)
    }

    private fun ignoreError(throwable: Throwable) {

    }
}
