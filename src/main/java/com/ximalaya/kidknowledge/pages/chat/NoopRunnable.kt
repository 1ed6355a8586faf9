/*
 * A Runnable whose run does nothing; resize posts it to the UI thread.
 */
package com.ximalaya.kidknowledge.pages.chat

object NoopRunnable : Runnable {
    override fun run() {
    }
}
