/*
 * Builds the JSON record for a text resource, a ServerTextResource with type 7, or returns null
 * when courseId or content is missing.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.server.ServerTextResource
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.functions.Function

internal object TextResourceJsonMapper : Function<TextResource, String?> {

    override fun apply(t: TextResource): String? {
        return toJson(t)
    }

    private fun toJson(it: TextResource): String? {
        val courseId = it.courseId
        val content = it.content
        // Both values are read into locals first so the null checks smart-cast them for the
        // constructor.
        return if (courseId != null && content != null) {
            ServerTextResource(courseId, 7, content, it.rankId, it.reactPPTID).let {
                JsonUtils.JsonHelper.gson.toJson(it)
            }
        } else null
    }
}
