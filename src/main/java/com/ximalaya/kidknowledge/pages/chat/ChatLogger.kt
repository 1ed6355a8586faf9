/*
 * Forwards every chat-connection log call, whatever its level, to the Android error log under one
 * fixed tag.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.util.Log
import com.ximalaya.ting.android.liveim.lib.ImConnectLogger

internal class ChatLogger : ImConnectLogger {
    override fun logInfo(s: String) {
        Log.e("ChatRoomActivity", s)
    }

    override fun logWarn(s: String) {
        Log.e("ChatRoomActivity", s)
    }

    override fun logError(s: String) {
        Log.e("ChatRoomActivity", s)
    }
}
