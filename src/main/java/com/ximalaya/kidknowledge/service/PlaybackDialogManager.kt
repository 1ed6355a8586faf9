/*
 * Counts down once a second on a single-thread scheduler. When the count reaches zero, it posts a
 * check to the main thread. In audio mode that check pauses playback and shows a close-reminder
 * dialog; in video mode it asks the registered player view to show its empty view. Activities
 * register through setCurrentActivity, and the dialog is built on the latest one. The autoShow and
 * pendingShow flags let a show request made while display is off be replayed later by
 * setAutoShow(true). resetCountdown must load a positive count before startCountdown's ticks do
 * anything.
 */
package com.ximalaya.kidknowledge.service

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseContract
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.widgets.KidDialog
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 管理当关闭弹窗出现时，处理activity切换时的切换问题。
 * 只保存真实Activity，不处理java虚拟机内存溢出问题。
 * 因该杜绝有这种概率情况。
 */
object PlaybackDialogManager {
    /**
     * The scheduler thread writes this and other threads read it; volatile makes each tick visible
     * to getCountdownSeconds.
     */
    @Volatile
    private var countdownSeconds = 0L
    /**
     * createDialog inflates and builds with whichever activity was registered last.
     */
    private var currentActivity: Activity? = null
    private var autoShow = true
    /**
     * Null or shut down means no countdown is live, and startCountdown then creates a new one.
     */
    private var scheduler: ScheduledThreadPoolExecutor? = null

    /**
     * Holds a show request that arrived while autoShow was false, so setAutoShow(true) can replay
     * it.
     */
    private var pendingShow = false
    private var playerView: VideoCourseContract.View2? = null//如果需要显示空View的情况，必须要引用
    // 1: audio playback, 0: video course playback
    private var playMode = 1
    /**
     * Cleared when the count hits zero so the check is posted once per reset; resetCountdown and
     * startCountdown set it again.
     */
    var isRunning = true
    private var dialog : KidDialog? = null

    /**
     * Runs on the scheduler thread and locks the runnable itself, the same lock resetCountdown
     * takes. Example: after a reset to 3, ticks give 2, 1, 0; only the tick reaching 0 posts the
     * check, and later ticks skip because the count is no longer positive.
     */
    var countdownTask: Runnable = object : Runnable {
        @Synchronized
        override fun run() {
            //确保只执行一次，不然handle会重复发消息。
            if (countdownSeconds > 0) {
                countdownSeconds--
                Log.d("startLoopingMessage","-------"+countdownSeconds)
                if (countdownSeconds <= 0 && isRunning){
                    isRunning = false
                    // The check touches playback and views, so it goes to the main looper instead
                    // of running on the scheduler thread.
                    Handler(Looper.getMainLooper()).post(playbackCheckTask) //执行检查是否在播放

                }
            }
        }
    }

    fun setPlayerView(view: VideoCourseContract.View2) {
        playerView = view
    }

    /**
     * Any earlier dialog is dismissed and dropped first, so one reminder exists at a time;
     * exceptions while dismissing are swallowed.
     */
    fun createDialog(): KidDialog? {
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                dialog = null
            }
        } catch (e:Exception) {}
        val closeReminderDialogView: View = LayoutInflater.from(currentActivity).inflate(R.layout.layout_close_dialog, null)
        dialog = KidDialog.Builder(currentActivity).build()
        dialog?.setContentView(closeReminderDialogView)
        // Back press cannot close it; only the button listener does.
        dialog?.setCancelable(false)

        closeReminderDialogView.findViewById<AppCompatButton>(R.id.btn_p).setOnClickListener(closeButtonListener)
        return dialog
    }

    fun setPlayMode(mode: Int) {
        playMode = mode
    }

    fun setCurrentActivity(activity: Activity) {
        // Going from the video course page into a hybrid page switches to video mode, so a
        // finished countdown shows the empty view instead of pausing audio.
        if (currentActivity is VideoCourseActivity && activity is HybridActivity) {
            playMode = 0
        }
        currentActivity = activity
    }
    fun setAutoShow(enabled:Boolean) {
        autoShow = enabled
        // Video mode shows the dialog transparently, audio mode normally; the pending flag is then
        // cleared.
        if (pendingShow && autoShow) {
            if (playMode == 0) {
                createDialog()?.showTransparent()
            } else {
                createDialog()?.show()
            }
            pendingShow = false
        }
    }
    /**
     * The request is recorded first and stays pending if autoShow is off. Passing false only
     * clears a pending request and leaves a visible dialog up.
     */
    fun showOrHideDialog(show: Boolean) {
        pendingShow = show
        if (autoShow && show) {
            if (playMode == 0) {
                createDialog()?.showTransparent()
            } else {
                createDialog()?.show()
            }
            pendingShow = false
        }
    }

    /**
     * Clears any pending or visible reminder, then returns if a live scheduler exists, so repeated
     * calls never stack ticks; the first tick comes one second later.
     */
    fun startCountdown() {
        pendingShow = false
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                dialog = null
            }
        } catch (e:Exception) {}
        if (scheduler != null && !scheduler!!.isShutdown) {
            return
        }
        scheduler = ScheduledThreadPoolExecutor(1)
        // After shutdown, ticks already delayed are dropped rather than run.
        scheduler?.executeExistingDelayedTasksAfterShutdownPolicy = false
        scheduler?.scheduleAtFixedRate(countdownTask, 1, 1, TimeUnit.SECONDS)
        isRunning = true
    }

    /**
     * Loads the hang-up time under the task's lock so a reset never interleaves with a decrement.
     */
    fun resetCountdown() {
        synchronized(countdownTask) {
            countdownSeconds = KidUtils.getHangUpTime()
            isRunning = true
        }
    }

    fun getCountdownSeconds(): Long {
        return countdownSeconds
    }

    /**
     * A null scheduler skips the shutdown but still clears isRunning.
     */
    fun stopCountdown() {
        if (scheduler != null && scheduler!!.isShutdown)  {
            return
        }
        scheduler?.shutdown()
        isRunning = false
    }

    /**
     * Dismisses and forgets the dialog, and clears any pending request.
     */
    private object closeButtonListener : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog?.dismiss()
            dialog = null
            pendingShow = false
        }
    }

    /**
     * In audio mode it acts only if something is playing, and it shows the dialog only while the
     * registered activity is alive.
     */
    private object playbackCheckTask: Runnable {
        override fun run() {
            if (playMode == 1) {
                if (PlaybackHelper.isPlaying2()) {
                    PlaybackHelper.pause3(MainApplication.getInstance())
                    if (currentActivity != null && !currentActivity!!.isDestroyed) {
                        showOrHideDialog(true)
                    }
                }
            } else {
                playerView?.showEmptyView()
            }
        }
    }
}
