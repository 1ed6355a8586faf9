/*
 * Callback that reports one success or failure result as a boolean.
 */
package com.ximalaya.ting.android.xmgrowth

interface BoolCallback {
    fun onResult(isSuccess: Boolean)
}
