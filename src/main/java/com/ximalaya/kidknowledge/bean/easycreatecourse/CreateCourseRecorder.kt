/*
 * Records microphone audio through an XmRecorder into files that roll over every minute, times
 * each take with a 100 ms tick counter, and plays recordings back through a lazily built player.
 * start() rebuilds the recorder, zeroes the counter and takes a fresh output path before opening
 * the mic. Each tick reports elapsed milliseconds, and at every multiple of 60000 the current file
 * is closed, handed to onFinishNewRecordFile with its duration, and recording starts again. The
 * permission helpers open a request screen or a headless fragment and wait for a local broadcast
 * that carries the result.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.ting.android.xmrecorder.XmRecorder
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock

class CreateCourseRecorder(val context: Context) {
    /**
     * Taken around the swap of currentOutputFile in setupNewOutputFile; no other shown code locks
     * it.
     */
    private val pcmStreamLock = ReentrantLock()

    /**
     * initRecorder writes xmRecorder itself and also returns it, so this initializer and later
     * bare initRecorder() calls leave the field holding the newest instance.
     */
    private var xmRecorder: XmRecorder = initRecorder()
    /**
     * Declared above the init block because Kotlin runs initializers in textual order and that
     * block installs this timer's callback.
     */
    private val tikTokTimer = TikTokTimer()
    /**
     * Created on first touch, whether that is a listener setup, a play call or an isPlaying check.
     */
    val recordPlayer by lazy { RecordPlayer() }

    //当前正在播放的资源
    var currentPlayingAudioRecord: AudioResource? = null

    /**
     * The callback runs on the Timer's background thread, so onRecordingTimeChangeListener and the
     * rollover are also called off the main thread.
     */
    init {
        // 每录满一分钟切换到新的录音文件
        tikTokTimer.tikTokCallback = { tick ->
            onRecordingTimeChangeListener?.invoke(tick)
            if (tick != 0L && tick % 60000 == 0L) {
                // Ticks are 100, 200, … so this fires at 60000; start() then zeroes the counter,
                // and the next rollover comes 60000 ms later measured against the new file.
                onReachTimeLimit()
            }
        }
    }

    //当前正在录的文件
    var currentOutputFile: File? = null
        /**
         * Written only by setupNewOutputFile, so it keeps pointing at the last file after stop().
         */
        private set

    // 当前录音时长（单位毫秒）
    fun getCurrentDuration(): Long? = tikTokTimer.current

    //是否正在录音
    fun isRecording() = XmRecorder.isRecording()

    /**
     * Configures stereo output at 44100 Hz before fetching the recorder instance for these params.
     */
    private fun initRecorder(): XmRecorder {
        val params = XmRecorder.Params(context)
        params.outAudioChannelNumber = 2
        params.outAudioSampleHz = 44100
        xmRecorder = XmRecorder.getSingleInstance(params)
        return xmRecorder
    }

    /**
     * 当录音时长变化时
     * 每隔 0.1 秒钟回调一次
     *
     * gradding 长度是毫秒
     */
    var onRecordingTimeChangeListener: ((Long) -> Unit)? = null

    /**
     * Forwards the four callbacks straight to the player; passing null for one clears that
     * callback.
     */
    fun setPlayerPositionChangeListener(
        startListener: (() -> Unit)?,
        positionChangeListener: ((Long) -> Unit)?,
        completeListener: (() -> Unit)?,
        stopListener: (() -> Unit)?,
    ) {
        recordPlayer.onStartPlayListener = startListener
        recordPlayer.playPositionChangeListener = positionChangeListener
        recordPlayer.onCompleteListener = completeListener
        recordPlayer.onStopListener = stopListener
    }

    /**
     * @param audioResource 是否是正在播放的资源
     */
    fun isPlayResource(audioResource: AudioResource): Boolean {
        // Requires active playback as well, because currentPlayingAudioRecord is not cleared when
        // playback stops or completes.
        return isPlaying() && (currentPlayingAudioRecord == audioResource)
    }

    /**
     * 播放录音文件
     */
    fun playRecord(context: Context, audioResource: AudioResource) {
        // The resource is recorded after play is called, so isPlayResource reports it only once
        // the player says it is playing.
        recordPlayer.play(context, audioResource)
        currentPlayingAudioRecord = audioResource
    }

    /**
     * 播放当前录音文件
     */
    fun playCurrentAccFile(context: Context) {
        // Plays the file now being recorded from a file Uri; currentPlayingAudioRecord is left
        // unchanged, and nothing happens when there is no current file.
        currentOutputFile?.let {
            val resource = Uri.fromFile(it)
            resource?.let {
                recordPlayer.play(context, resource)
            }
        }
    }

    /**
     * 停止播放
     */
    fun stopPlaying() {
        if (recordPlayer.isPlaying) {
            recordPlayer.stop()
        }
    }

    fun isPlaying(): Boolean {
        return recordPlayer.isPlaying
    }

    /**
     * 录音完成回调
     *
     * @param File 录音文件
     * @param Long 录音时长，单位毫秒
     */
    var onFinishNewRecordFile: (((File, Long) -> Unit)?) = null


    /**
     * The path comes from the recorder; its parent folders are created so the recorder can write
     * there, and null is returned when the recorder gives no path.
     */
    private fun createNewOutputFile(context: Context): File? {
        val outputFilePath = xmRecorder.getRecordOutputFilePath()
        return if (outputFilePath != null) {
            val file = File(outputFilePath)
            file.parentFile.mkdirs()
            file
        } else null
    }

    /**
     * Stop and release come before the callback so the file is closed when handed over; the
     * duration passed is the tick value, e.g. 60000.
     */
    private fun onReachTimeLimit() {
        xmRecorder.stopRecord()
        xmRecorder.release()
        currentOutputFile?.let {
            onFinishNewRecordFile?.invoke(it, tikTokTimer.current)
        }
        initRecorder()
        start()
    }

    /**
     * 设置新的录音输出文件
     */
    private fun setupNewOutputFile(context: Context) {
        pcmStreamLock.lock()
        currentOutputFile = createNewOutputFile(context)
        pcmStreamLock.unlock()
    }

    /**
     * The counter is reset before the new file is chosen so its value matches that file; the mic
     * opens before ticking begins.
     */
    fun start() {
        initRecorder()//每次开始录音时都要重新初始化
        tikTokTimer.reset()
        setupNewOutputFile(context)
        xmRecorder.doMicOpen()
        tikTokTimer.start()
    }

    /**
     * The counter value is kept, so resume() continues from it; background music is also stopped.
     */
    fun pause() {
        tikTokTimer.stop()
        xmRecorder.doMicClose()
        xmRecorder.stopBgMusic()
    }

    fun resume() {
        xmRecorder.doMicOpen()
        tikTokTimer.start()
    }

    /**
     * Does not fire onFinishNewRecordFile; callers read currentOutputFile and
     * getCurrentDuration(), which keeps its last value until the next start().
     */
    fun stop() {
        tikTokTimer.stop()
        xmRecorder.stopRecord()
        xmRecorder.release()
    }

    /**
     * Cancelling the java.util.Timer ends its thread for good, so later scheduling on this
     * TikTokTimer throws IllegalStateException.
     */
    fun release() {
        tikTokTimer.release()
        xmRecorder.release()
    }

    /**
     * @return 是否有录音权限，没有是为false
     */
    fun checkAudioPermission(activity: Activity): Boolean {
        // True only when RECORD_AUDIO is granted.
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 打开弹出请求录音权限的页面
     */
    fun showRequestAudioPermissionActivity(activity: Activity, callback: (Boolean) -> Unit){
        // The receiver is registered before the activity starts so its result cannot be missed. A
        // missing result code defaults to -1, which counts as not granted. The receiver
        // unregisters itself after the first matching broadcast.
        val filter = IntentFilter(RequestAudioPermissionActivity.ACTION_FOR_MICROPHONE_PERMISSION)
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                if (intent.action == RequestAudioPermissionActivity.ACTION_FOR_MICROPHONE_PERMISSION) {
                    val resultCode = intent.getIntExtra(RequestAudioPermissionActivity.EXTRA_KEY_FOR_RESULT_CODE, -1)
                    val isAllGranted = (resultCode != -1) && ( resultCode == RequestAudioPermissionActivity.RESULT_CODE_SUCCESS )
                    callback(isAllGranted)
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
                }
            }
        }

        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter)
        val requestIntent = Intent( activity, RequestAudioPermissionActivity::class.java )
        activity.startActivity(requestIntent)
    }

    /**
     * Counts elapsed time by adding a fixed 100 ms step on each run of a repeating TimerTask,
     * rather than reading a clock.
     */
    class TikTokTimer {

        //计时器
        private val timer: Timer = Timer()

        //定时器行为
        private var currentTask: TimerTask? = null

        //当前计时多少毫秒
        var current:Long = 0

        //每次增加多少毫秒
        val gradding = 100L

        //每滴答一次的回调
        var tikTokCallback: ((Long) -> Unit)? = null

        /**
         * Set by start, stop and release, but start() does not check it.
         */
        var isRunning = false

        private fun getNewTimerTask(): TimerTask {
            return object : TimerTask() {
                override fun run() {
                    // Because the first run comes at delay 0, the first tick already reports 100;
                    // after 600 runs current is 60000.
                    current += gradding
                    tikTokCallback?.invoke(current)
                }
            }
        }

        /**
         * Each call schedules a new task at delay 0 and period gradding, and only the latest one
         * is kept in currentTask.
         */
        fun start() {
            isRunning = true
            val task = getNewTimerTask()
            currentTask = task
            timer.schedule(task, 0, gradding)
        }

        fun restart() {
            reset()
            start()
        }

        /**
         * Cancelling the task stops later ticks but leaves current untouched, which is what lets
         * pause/resume continue counting.
         */
        fun stop() {
            currentTask?.cancel()
            isRunning = false
        }

        fun reset() {
            current = 0
            stop()
        }

        fun release(){
            isRunning = false
            timer.cancel()
            currentTask?.cancel()
        }
    }

    /**
     * A fragment with no view that checks or requests the permissions passed in its arguments and
     * broadcasts one boolean result.
     */
    class PermissionRequestFragment : Fragment() {
        companion object {
            /**
             * Keys are prefixed with the class name to keep them distinct from other broadcasts
             * and arguments.
             */
            val ACTION_BROADCAST_PERMISSIONS =
                PermissionRequestFragment::class.java.name + ".ACTION_BROADCAST_PERMISSIONS"
            val BROADCAST_KEY_IS_ALL_PERMISSIONS_GRANTED =
                PermissionRequestFragment::class.java.name + ".BROADCAST_KEY_IS_ALL_PERMISSIONS_GRANTED"
            private val ARGUMENT_KEY_PERMISSIONS =
                PermissionRequestFragment::class.java.name + ".ARGUMENT_KEY_PERMISSIONS"
            const val REQUEST_CODE_PERMISSION = 1

            fun newInstance(permissions: Array<String>): PermissionRequestFragment {
                val bundle = Bundle().also {
                    it.putStringArray(ARGUMENT_KEY_PERMISSIONS, permissions)
                }
                return PermissionRequestFragment().also {
                    it.arguments = bundle
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // When all permissions are already granted, true is broadcast with no prompt; when the
            // argument is missing, false is sent. A null context counts as not granted, and an
            // empty array makes all() true.
            arguments?.getStringArray(ARGUMENT_KEY_PERMISSIONS)?.also { permissions ->
                val isAllGranted =
                    permissions.all { permission ->
                        context?.let { ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED } ?: false
                    }
                if (isAllGranted)
                    sendLocalBroadcastWithPermissionRequest(true)
                else
                    requestPermissions(permissions, REQUEST_CODE_PERMISSION)
            } ?: sendLocalBroadcastWithPermissionRequest(false)
        }

        /**
         * With no context nothing is sent, and a receiver waiting for the result never hears back.
         */
        private fun sendLocalBroadcastWithPermissionRequest(result: Boolean) {
            val intent = Intent(ACTION_BROADCAST_PERMISSIONS)
                .putExtra(BROADCAST_KEY_IS_ALL_PERMISSIONS_GRANTED, result)
            context?.also {
                LocalBroadcastManager.getInstance(it)?.sendBroadcast(intent)
            }
        }

        /**
         * The result is true only when every entry in grantResults is granted; other request codes
         * are ignored.
         */
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

            when (requestCode) {
                REQUEST_CODE_PERMISSION -> {
                    val isAllGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                    sendLocalBroadcastWithPermissionRequest(isAllGranted)
                }
            }
        }
    }

    companion object {
        /**
         * Both read and write access must be granted for the storage check to pass.
         */
        private val permissionsExtnalStorage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /**
         * @return 是否能读写外部存储
         */
        fun checkExternalStoragePermission(context: Context?): Boolean {
            // Checks against MainApplication.getInstance() rather than the passed context.
            return permissionsExtnalStorage.all { ContextCompat.checkSelfPermission(MainApplication.getInstance(), it) == PackageManager.PERMISSION_GRANTED }
        }

        /**
         * Returns a Single that succeeds once with the fragment's broadcast result; the receiver
         * is registered before the fragment is committed so the immediate broadcast from onCreate
         * is caught.
         */
        fun requestExternalStoragePermission(activity: AppCompatActivity): Single<Boolean> {
            val singleSubject = SingleSubject.create<Boolean>()

            val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
            localBroadcastManager.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        // Unregisters before reading so the receiver handles at most one
                        // broadcast; a null intent gives false.
                        localBroadcastManager.unregisterReceiver(this)
                        val isAllGranted = intent?.getBooleanExtra(PermissionRequestFragment.BROADCAST_KEY_IS_ALL_PERMISSIONS_GRANTED, false) ?: false
                        singleSubject.onSuccess(isAllGranted)
                    }
                },
                IntentFilter(PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS)
            )

            val permissionRequestFragment = PermissionRequestFragment.newInstance(permissionsExtnalStorage)
            activity.supportFragmentManager
                .beginTransaction()
                .add(permissionRequestFragment, null)
                .commit()

            return singleSubject
        }

        /**
         * 打开弹出请求权限的页面
         */
        fun showRequestMediaPermissionActivity( activity: Activity, callback: (Boolean) -> Unit ) {
            // Listens for the fragment's action but reads RequestMediaPermissionActivity's
            // result-code key; a missing code defaults to -1 and gives false.
            val filter = IntentFilter(PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS)
            val broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent ?: return
                    if (intent.action == PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS) {
                        val resultCode = intent.getIntExtra(RequestMediaPermissionActivity.EXTRA_KEY_FOR_RESULT_CODE, -1)
                        val isAllGranted = (resultCode != -1) && ( resultCode == RequestMediaPermissionActivity.RESULT_CODE_SUCCESS )
                        callback(isAllGranted)
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
                    }
                }
            }

            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter)
            val requestIntent = Intent( activity, RequestMediaPermissionActivity::class.java )
            activity.startActivity(requestIntent)
        }
    }
}
