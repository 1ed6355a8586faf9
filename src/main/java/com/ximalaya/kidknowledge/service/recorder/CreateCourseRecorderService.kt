/*
 * Android service that owns one course recorder and four LiveData holders: page index, recording
 * duration, recorder state and whether recording may stop. The recorder is built in onCreate and
 * released in onDestroy. Each bind hands out an inner Binder that refers to the same LiveData
 * objects, so every bound client reads and writes the same shared state.
 */
package com.ximalaya.kidknowledge.service.recorder

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.lifecycle.MutableLiveData

import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder

/**
 * 课程录制服务
 */
class CreateCourseRecorderService : Service() {

    // 录制器
    private var recorder: CreateCourseRecorder? = null

    // 记录当前播放到第几页
    private val currentPPTIndex = MutableLiveData<Int>()

    // 当前录制时长
    private var recordDuration = MutableLiveData<Long>()

    // 当前录制器状态
    private var recorderState = MutableLiveData<RecorderState>()

    // 当前是否可以停止录制
    private var canStopRecord = MutableLiveData<Boolean>()

    /**
     * Each bind builds a new Binder, and building one passes Idle to setValue on the shared
     * recorderState, so every bind sends that value again.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return Binder()
    }

    /**
     * Android runs onCreate before onBind, so the recorder exists when the first Binder copies it.
     */
    override fun onCreate() {
        super.onCreate()

        // 初始化录制器
        recorder = CreateCourseRecorder(this)

    }

    // 服务销毁时释放录制器
    override fun onDestroy() {
        super.onDestroy()
        // The recorder is released only if onCreate set it.
        recorder?.let {
            it.release()
        }
        recorder = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // This asks the system to recreate the service after it is killed, without promising that
        // the intent is delivered again.
        return START_STICKY_COMPATIBILITY
    }

    // 服务和activity 交互binder
    inner class Binder : android.os.Binder() {

        /**
         * This takes the service's recorder once, when the Binder is built, and keeps that
         * reference.
         */
        val recorder = this@CreateCourseRecorderService.recorder

        val currentPPTIndex = this@CreateCourseRecorderService.currentPPTIndex

        var recordDuration = this@CreateCourseRecorderService.recordDuration

        /**
         * setValue must run on the main thread, and onBind is called there.
         */
        var recorderState = this@CreateCourseRecorderService.recorderState.apply {
            this.setValue(RecorderState.Idle)
        }

        var canStopRecord = this@CreateCourseRecorderService.canStopRecord
    }


    // 录音状态
    sealed class RecorderState {
        /**
         * Each state is a singleton object, so code can test it with `is` or by identity.
         */
        object Idle : RecorderState()
        object Recording : RecorderState()
        object Stopped : RecorderState()
    }

    interface RecordCallback {
        fun onRecordStopped()
    }
}
