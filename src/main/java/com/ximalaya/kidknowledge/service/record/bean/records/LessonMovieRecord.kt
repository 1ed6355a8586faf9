/*
 * Video playback record for a lesson, whose adapted JSON renames "id" to "lessonId".
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

/**
 * The parameter order differs from the superclass: playType comes last here and is passed first.
 */
class LessonMovieRecord constructor(id: Long, corpId: Long, playType: Int) : MovieMediaRecord(playType, id, corpId), LessonRecord {

    companion object {
        private const val serialVersionUID = 1L
    }

    @Throws(JSONException::class)
    override fun toAdaptedJsonObject(): JSONObject {
        return toJsonObject().apply {
            put("lessonId", get("id"))
            remove("id")
        }
    }
}
