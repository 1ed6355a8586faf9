/*
 * Lets each record build the JSON shape the server expects.
 */
package com.ximalaya.kidknowledge.service.record.bean.records

import org.json.JSONException
import org.json.JSONObject

interface ServerRecordAdapterInterface{
    @Throws(JSONException::class)
    fun toAdaptedJsonObject() : JSONObject
}
