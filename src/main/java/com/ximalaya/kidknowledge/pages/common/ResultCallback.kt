/*
 * A two-path callback: either a result with a success flag, or an error code and message.
 */
package com.ximalaya.kidknowledge.pages.common

interface ResultCallback<T> {

    fun onResult(success: Boolean, t: T)

    fun onError(errorCode: Int, errorMessage: String)
}
