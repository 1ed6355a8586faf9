/*
 * Callback with one method that signals an event without arguments.
 */
package com.ximalaya.ting.android.xmgrowth

interface VoidCallback {
    fun onEvent()
}
