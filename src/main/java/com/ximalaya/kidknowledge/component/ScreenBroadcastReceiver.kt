/*
 * Reacts to screen and unlock broadcasts, but only the unlock case does anything: it asks the
 * application's "config" service to refresh.
 */
package com.ximalaya.kidknowledge.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.ting.android.config.service.ConfigService

class ScreenBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent!!.action) {

            Intent.ACTION_SCREEN_OFF -> {

            }
            Intent.ACTION_SCREEN_ON -> {

            }
            Intent.ACTION_USER_PRESENT -> {
                // The cast is nullable, so if the config service lookup returns null, the refresh
                // is skipped rather than failing.
                val configService = MainApplication.getInstance().getService("config") as ConfigService?
                configService?.refresh()
            }
        }

    }
}
