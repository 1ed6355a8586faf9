/*
 * Video playback record that adds full-screen use, seek-back use and loading time in milliseconds
 * to the media JSON.
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

open class MovieMediaRecord constructor(playType: Int, id: Long, cropId: Long) : MediaRecordObject(playType, id, cropId) {

    companion object {
        private const val serialVersionUID = 1L
    }

    /**
     * These fields are set by callers and only reported by this class.
     */
    var usedToSetFullScreen = false
    var usedToSeekBack = false
    var loadTime: Long = 0

    @Throws(JSONException::class)
    override fun toJsonObject(): JSONObject {
        return super.toJsonObject().apply {
            put("videoScreenPlay", usedToSetFullScreen)
            put("videoPlaybackProgress", usedToSeekBack)
            put("videoLoadingMillisecond", loadTime)
        }
    }

}
