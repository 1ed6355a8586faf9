/*
 * Tracks whether the app has any started activity and announces each change between zero and one.
 * ForegroundTracker must be registered as activity lifecycle callbacks before it receives events.
 * It counts starts minus stops. On each edge it sets isForeground, runs every lambda in the
 * matching list, then sends a local broadcast. Other code can either add lambdas to the two lists
 * or listen for the two action strings.
 */
package com.ximalaya.kidknowledge.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ximalaya.kidknowledge.app.MainApplication

object AppForegroundMonitor {

    const val ACTION_FOREGROUND =
            "action.application.state.change.to.foreground"
    const val ACTION_BACKGROUND =
            "action.application.state.change.to.background"

    /**
     * Starts as true, so code that reads it before any activity event sees the app as foreground.
     */
    var isForeground = true
        private set

    val foregroundCallbacks = mutableListOf<() -> Unit>()
    val backgroundCallbacks = mutableListOf<() -> Unit>()

    class ForegroundTracker : Application.ActivityLifecycleCallbacks {
        private var foregroundActivities = 0

        private val foregroundIntent = Intent(ACTION_FOREGROUND)
        private val backgroundIntent = Intent(ACTION_BACKGROUND)

        // Only the 0→1 and 1→0 steps trigger work. Other steps, such as 1→2 when a second activity
        // starts before the first stops, only store the new count. The count is written last so
        // the checks compare the old value with the new one.
        private fun updateActivityCount(count: Int) {
            when {
                foregroundActivities == 0 && count == 1 -> {
                    isForeground = true
                    foregroundCallbacks.forEach {
                        it.invoke()
                    }.apply {
                        LocalBroadcastManager.getInstance(MainApplication.getInstance())
                                .sendBroadcast(foregroundIntent)
                    }
                }
                foregroundActivities == 1 && count == 0 -> {
                    isForeground = false
                    backgroundCallbacks.forEach {
                        it.invoke()
                    }.apply {
                        LocalBroadcastManager.getInstance(MainApplication.getInstance())
                                .sendBroadcast(backgroundIntent)
                    }
                }
            }
            foregroundActivities = count
        }

        override fun onActivityStarted(activity: Activity) {
            updateActivityCount(foregroundActivities + 1)
        }

        override fun onActivityStopped(activity: Activity) {
            updateActivityCount(foregroundActivities - 1)
        }

        override fun onActivityCreated(activity: Activity,
                                       savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity,
                                                 outState: Bundle) {
        }
    }
}
