/*
 * Sound playback record for a book, whose adapted JSON is the normal record JSON with the "id" key
 * renamed to "bookId".
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

class BookSoundRecord constructor(type: Int, id: Long, corpId: Long) : SoundMediaRecord(type, id, corpId), BookRecord {

    companion object {
        private const val serialVersionUID = 1L
    }

    @Throws(JSONException::class)
    override fun toAdaptedJsonObject(): JSONObject {
        return toJsonObject().apply {
            // The "id" key is always present because RecordObject.toJsonObject puts it.
            put("bookId", get("id"))
            remove("id")
        }
    }
}
