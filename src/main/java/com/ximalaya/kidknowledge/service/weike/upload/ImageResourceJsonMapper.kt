/*
 * Serialises a ServerImageResource to a JSON string with the shared Gson instance, as the map step
 * before the image record is submitted.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import com.ximalaya.kidknowledge.bean.easycreatecourse.server.ServerImageResource
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.functions.Function

internal object ImageResourceJsonMapper : Function<ServerImageResource, String> {

    override fun apply(t: ServerImageResource): String {
        return toJson(t)
    }

    private fun toJson(it: ServerImageResource) = JsonUtils.JsonHelper.gson.toJson(it)
}
