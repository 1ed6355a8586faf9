/*
 * Tracks one playback session as a state machine and adds up the time listened in whole seconds.
 * Callers begin with recordStart, may mix pause, resume and forceUpdate, and end with recordStop.
 * Stop is final. Each active stretch is timed from lastRecordTimeStamp to now, so paused time is
 * not counted. toJsonObject adds the playback fields to the base id fields.
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

abstract class MediaRecordObject constructor(playType: Int, id: Long, cropId: Long) : RecordObject(id, cropId) {
    /**
     * Holds one of the State constants and changes only through setState.
     */
    @State
    private var state : Int = StateInit

    var playType : Int

    @Transient
    var onForceUpdateListener: ( () -> Unit)? = null

    /**
     * A value of -1 means the event has not happened yet. beginTime and endTime are sent as -1
     * until they are set.
     */
    private var startTimeStamp = -1L
    private var stopTimeStamp = -1L
    private var pauseTimeStamp = -1L
    private var resumeTimeStamp = -1L
    private var lastRecordTimeStamp = -1L

    var duration = 0
        private set
    private var currentSecond = 0

    init {
        this.playType = playType
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class State

    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayType

    fun getState() = state

    /**
     * Setting the current state again does nothing. Leaving Stop, or going back to Init, throws.
     */
    private fun setState(@State state: Int) {
        if (this.state != state) {
            if (this.state == StateStop) {
                throw RuntimeException("错误，无法从stop状态转换为其他状态")
            }
            if (state == StateInit) {
                throw RuntimeException("错误，无法将状态回执到init状态")
            }
            this.state = state
        }
    }

    /**
     * Adds the whole seconds since lastRecordTimeStamp and moves that mark to now. For example,
     * 2500 ms adds 2 and the other 500 ms is lost.
     */
    private fun calculateDuration() {
        val tempTime = System.currentTimeMillis()
        this.duration += (((tempTime - lastRecordTimeStamp) / 1000).toInt())
        this.lastRecordTimeStamp = tempTime
    }

    fun recordStart(from: Int = 0) {
        startTimeStamp = System.currentTimeMillis()
        lastRecordTimeStamp = startTimeStamp
        currentSecond = from
        setState(StateStart)
    }

    fun forceUpdate(current: Int) {
        // Only the Start and Resume states are measured. Any other state returns without calling
        // the listener.
        if (state == StateInit || state == StateStop || state == StatePause) return
        currentSecond = current
        stopTimeStamp = System.currentTimeMillis()
        calculateDuration()
        onForceUpdateListener?.invoke()
    }

    fun recordPause(at: Int) {
        // From Pause or Init there is no running stretch to add.
        if (state != StatePause && state != StateInit) {
            calculateDuration()
        }
        pauseTimeStamp = System.currentTimeMillis()
        currentSecond = at
        setState(StatePause)
    }

    fun recordStop(at: Int) {
        if (state != StatePause && state != StateInit) {
            calculateDuration()
        }
        stopTimeStamp = System.currentTimeMillis()
        currentSecond = at
        setState(StateStop)
    }

    fun recordResume(at: Int) {
        val tempTime = System.currentTimeMillis()
        // Moving the mark to now here keeps the paused time out of duration.
        lastRecordTimeStamp = tempTime
        currentSecond = at
        resumeTimeStamp = tempTime
        setState(StateResume)
    }

    @Throws(JSONException::class)
    override fun toJsonObject(): JSONObject {
        return super.toJsonObject().apply {
            put("playType", playType)
            put("beginTime", startTimeStamp)
            put("endTime", stopTimeStamp)
            put("studyTime", duration)
            put("playedSecs", currentSecond)
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        const val StateInit = 1
        const val StateStart = 2
        const val StateResume = 3
        const val StatePause = 4
        const val StateStop = 5
        const val PlayTypeOnline = 1
        const val PlayTypeOffline = 2
    }
}
