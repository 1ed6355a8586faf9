/*
 * Keeps a camera refocusing in a loop. Construction starts an autofocus, and the camera's callback
 * queues a background task that sleeps one second and then asks for the next autofocus. The task
 * reference and the focusing flag are guarded by the instance lock, so a second task is not queued
 * while one is pending and a second request is not sent while one is out. The cycle runs until
 * stopAutoFocus cancels the pending task and the camera's focus.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.hardware.Camera
import android.os.AsyncTask
import android.util.Log
import java.util.concurrent.RejectedExecutionException

/**
 * 用定时器调用自动聚焦的封装类
 */
class CameraPreview(private val camera: Camera) : Camera.AutoFocusCallback {

    /**
     * Pending delay task; null means none is queued, which is what lets startFocusTask queue a new
     * one.
     */
    private var task: AsyncTask<*, *, *>? = null
    /**
     * True while an autoFocus request is out; onAutoFocus clears it so startAutoFocus can issue
     * the next request.
     */
    private var focusing: Boolean = false

    companion object {
        private val TAG = CameraPreview::class.java.simpleName
        private const val AUTO_FOCUS_INTERVAL_MS: Long = 1000L
    }

    init {
        startAutoFocus()
    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        focusing = false
        startFocusTask()
    }

    @Synchronized
    fun startAutoFocus() {
        // This is reached from the finished delay task, so the reference is cleared first to let
        // the next focus callback queue a fresh task.
        task = null
        if (!focusing && camera != null) {
            try {
                camera!!.autoFocus(this)
                focusing = true
            } catch (re: RuntimeException) {
                // Try again later to keep cycle alive
                Log.w(TAG, Log.getStackTraceString(re))
                startFocusTask()
            }

        }
    }

    @Synchronized
    private fun startFocusTask() {
        if (task == null) {
            val newTask = AutoFocusTask(this)
            try {
                newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                // Stored only once the task has started; if the pool rejects it, task stays null
                // and the loop halts until startAutoFocus is called again.
                task = newTask
            } catch (ree: RejectedExecutionException) {
                Log.w(TAG, Log.getStackTraceString(ree))
            }

        }
    }

    @Synchronized
    fun stopAutoFocus() {
        cancelTask()
        try {
            camera.cancelAutoFocus()
        } catch (re: RuntimeException) {
            // Continue
            Log.w(TAG, Log.getStackTraceString(re))
        }

    }

    @Synchronized
    private fun cancelTask() {
        if (task != null) {
            // A running task is interrupted by cancel(true), which ends its sleep early.
            if (task!!.status != AsyncTask.Status.FINISHED) {
                task!!.cancel(true)
            }
            task = null
        }
    }

    class AutoFocusTask(private val manager: CameraPreview) : AsyncTask<Any, Any, Any>() {

        override fun doInBackground(vararg voids: Any): Any {
            try {
                Thread.sleep(AUTO_FOCUS_INTERVAL_MS)
            } catch (e: Exception) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
            // Checked after the sleep so that a task cancelled by stopAutoFocus does not start
            // another focus.
            if (isCancelled) {
                return Any()
            }
            manager.startAutoFocus()
            return Any()
        }

    }
}
