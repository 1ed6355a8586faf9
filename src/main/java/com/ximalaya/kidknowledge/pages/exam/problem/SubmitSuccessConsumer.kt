/*
 * Receives the JSON response of a successful exam submission through one shared instance; it takes
 * no further action.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import com.google.gson.JsonObject

import io.reactivex.functions.Consumer

internal class SubmitSuccessConsumer : Consumer<JsonObject> {

    override fun accept(it: JsonObject) {
        onSubmitSuccess(it)
    }

    /**
     * The response is received and ignored; no UI or state changes.
     */
    private fun onSubmitSuccess(it: JsonObject) {
    }

    companion object {
        val instance = SubmitSuccessConsumer()
    }
}
