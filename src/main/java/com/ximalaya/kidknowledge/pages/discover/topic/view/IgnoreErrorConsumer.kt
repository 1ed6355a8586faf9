/*
 * Rx error consumer singleton. Each Throwable passed to accept is dropped without any handling.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        handleError(t)
    }

    private fun handleError(it: Throwable) {
    }
}
