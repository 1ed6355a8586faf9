/*
 * Base for all records. It serializes the id and cropId, the latter under the key "corpId".
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import java.io.Serializable
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

abstract class RecordObject(
        val id: Long,
        val cropId: Long
) : Serializable {
    /**
     * A new random value for each instance. It is not written to the JSON.
     */
    val uuid = UUID.randomUUID().toString()

    @Throws(JSONException::class)
    open fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("corpId", cropId)
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
