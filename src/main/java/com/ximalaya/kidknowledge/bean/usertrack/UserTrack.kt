/*
 * Wraps a TrackParams with an optional sequence id and builds one event's JSON: the timestamp
 * under ts, the map entries as props via the shared Gson instance, and seqId, written as -1 when
 * absent.
 */
package com.ximalaya.kidknowledge.bean.usertrack

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.utils.JsonUtils

class UserTrack(
    val trackParams: TrackParams,
    val seqId: Long?
) {
    fun toJsonObject(): JsonObject {
        val eventJson = JsonObject()
        eventJson.addProperty(JSON_KEY_TS, trackParams.eventTimeStamp)
        eventJson.add(JSON_KEY_PROPS, JsonUtils.JsonHelper.gson.toJsonTree(trackParams))
        eventJson.addProperty(JSON_KEY_SEQ_ID, seqId ?: -1)
        return eventJson
    }

    companion object {
        const val JSON_KEY_TS = "ts"
        const val JSON_KEY_PROPS = "props"
        const val JSON_KEY_SEQ_ID = "seqId"
    }
}
