/*
 * Passes a list position from one part of the app to another through LocalBroadcastManager. The
 * sender calls sendScrollToPosition, and the listening side calls register with a handler that
 * gets the position from each matching broadcast. The receiver is kept in a field, so unregister
 * must be called on the same instance that registered.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class PPTChangeBroadcastHelper {
    private var receiver : BroadcastReceiver? = null

    companion object {
        /**
         * TAG prefixes the action and extra names so they differ from other broadcasts.
         */
        private const val TAG = "com.ximalaya.kidknowledge.pages.easycreatecourse.broadcast.helper.PPTChangeBroadcastHelper"
        const val ACTION_SCROLL_TO_POSITION = "$TAG.ACTION_SCROLL_TO_POSITION"
        const val EXTRA_POSITION = "$TAG.EXTRA_POSITION"
    }

    fun sendScrollToPosition(context: Context, position: Int) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(ACTION_SCROLL_TO_POSITION).apply {
                    putExtra(EXTRA_POSITION, position)
                })
    }

    fun register(context: Context, scrollToPositionHandler: ScrollToPositionHandler) {
        receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A broadcast with no extras never reaches the handler; if extras exist but lack
                // the key, getInt gives 0.
                intent?.extras?.run {
                    val position = getInt(EXTRA_POSITION)
                    scrollToPositionHandler.onScrollToPosition(position)
                }
            }
        }

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver!!,
                        IntentFilter().apply {
                            addAction(ACTION_SCROLL_TO_POSITION)
                        })
    }

    fun unregister(context: Context) {
        // Does nothing if register was never called.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver!!)
        }
    }

    interface ScrollToPositionHandler {
        fun onScrollToPosition(position: Int)
    }
}
