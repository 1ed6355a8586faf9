/*
 * Rx error consumer whose accept only checks whether the Throwable is a
 * ServerErrorWrapperException; neither outcome acts on the error.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import io.reactivex.functions.Consumer

object ServerErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        handleError(t)
    }

    private fun handleError(it: Throwable) {
        if (it is ServerErrorWrapperException) {

        }
    }
}
