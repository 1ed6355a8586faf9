/*
 * Handles a failed exam submission by printing the stack trace, through one shared instance.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import io.reactivex.functions.Consumer

internal class SubmitErrorConsumer : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        onSubmitError(it)
    }

    private fun onSubmitError(it: Throwable) {
        it.printStackTrace()
    }

    companion object {
        val instance = SubmitErrorConsumer()
    }
}
