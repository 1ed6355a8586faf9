/*
 * Sound playback record for a lesson, whose adapted JSON renames the base "id" key to "lessonId".
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

class LessonSoundRecord constructor(type: Int, id: Long, cropId: Long) : SoundMediaRecord(type, id, cropId), LessonRecord {

    companion object {
        private const val serialVersionUID = 1L
    }

    @Throws(JSONException::class)
    override fun toAdaptedJsonObject(): JSONObject {
        return toJsonObject().apply {
            // Copies the value before removing "id", so the value survives under the new key.
            put("lessonId", get("id"))
            remove("id")
        }
    }
}
