/*
 * A background thread that takes download messages on its own looper and passes them to a
 * DownloadListener.
 */
package com.ximalaya.kidknowledge.service.weike.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

class DownloadThread(name: String) : HandlerThread(name), Handler.Callback {

    var handler: Handler? = null
    var listener: DownloadListener = DownloadListener()

    override fun onLooperPrepared() {
        // handler stays null until the thread is started and its looper is ready, so it cannot be
        // used before then.
        handler = Handler(looper, this)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            WHAT_TASK -> {
                // If a message has a known `what` but the wrong obj type, it is dropped but still
                // reported as handled.
                if (msg.obj is DownloadTask) {
                    listener.handleTask(msg.obj as DownloadTask)
                }
            }
            WHAT_IDS -> {
                if (msg.obj is LongArray) {
                    listener.handleIds(msg.obj as LongArray)
                }
            }
            else -> {
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                return false
            }
        }
        return true
    }

    companion object {
        const val WHAT_TASK = 0
        const val WHAT_IDS = 1
    }


}
