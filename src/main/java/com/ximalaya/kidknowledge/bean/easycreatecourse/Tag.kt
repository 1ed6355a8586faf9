/*
 * Parses Tag values from JSON and fetches the tag list from the server API's getCorpTags call,
 * mapping each usable array element through create and dropping the rest.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import io.reactivex.Single

data class Tag(val id: Long, val name: String) {

    companion object {

        fun create(jsonObject: JsonObject): Tag? {

            // A missing tagId or name makes create return null, so that element is skipped rather
            // than failing the list.
            val tagId = jsonObject["tagId"]?.asLong ?: return null

            val name = jsonObject["name"]?.asString ?: return null

            return Tag(tagId, name)
        }


        fun requestAvalibleTags(): Single<List<Tag>?> {

            return QxtRetrofitManager
                    .instance
                    .getServerApi()
                    .getCorpTags()
                    .map {
                        val retNode = it["ret"]
                        // A missing or non-zero ret gives an empty list, so this map never emits
                        // null.
                        if (retNode != null && retNode.asInt == 0) {
                            // a missing "data" array yields an empty list, not null
                            return@map it["data"]?.asJsonArray?.mapNotNull { tagElement ->
                                try {
                                    // An element that is not a JSON object is logged and skipped
                                    // instead of failing the whole map.
                                    tagElement.asJsonObject
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }?.let { tagObject -> create(tagObject) }
                            } ?: emptyList<Tag>()
                        }
                        return@map emptyList<Tag>()
                    }
        }
    }

}
