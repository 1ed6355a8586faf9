package com.ximalaya.kidknowledge.utils

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Counts how long a page (its lifecycle owner) has been shown: from each resume to the next pause.
 */
class PageTracker(owner: LifecycleOwner) : LifecycleObserver {

    private var resumedAt = 0L

    var shownMillis = 0L
        private set

    init {
        owner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onPageShown() {
        resumedAt = SystemClock.elapsedRealtime()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPageHidden() {
        if (resumedAt > 0) {
            shownMillis += SystemClock.elapsedRealtime() - resumedAt
            resumedAt = 0
        }
    }
}
