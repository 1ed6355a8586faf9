/*
 * Converts the server's share-info JSON into a HaiBaoInfo, reading every field from the "data"
 * object and turning empty subtitle, lecturer and intro strings into null.
 */
package com.ximalaya.kidknowledge.pages

import com.google.gson.JsonObject
import io.reactivex.functions.Function

internal object ShareInfoMapper : Function<JsonObject, HaiBaoActivity.HaiBaoInfo> {
    override fun apply(json: JsonObject): HaiBaoActivity.HaiBaoInfo {
        return toShareInfo(json)
    }

    private fun toShareInfo(it: JsonObject): HaiBaoActivity.HaiBaoInfo {
        val data = it.getAsJsonObject("data")
        // shareUrl is required: without it get returns null and asString throws, failing the
        // fetch.
        val link = data.get("shareUrl").asString
        val title = data?.get("title")?.asString.toString()
        val subTitle = data?.get("subTitle")?.asString?.let {
            if (it.isEmpty()) {
                null
            } else {
                it
            }
        }
        // midCover wins whenever the key is present; otherwise cover is used.
        val cover = if (data?.get("midCover") != null) {
            data?.get("midCover")?.takeIf { !it.isJsonNull }?.asString.toString()
        } else {
            data?.get("cover")?.asString.toString()
        }
        val sourceOwnerType = data?.get("sourceOwnerType")?.asInt
        // sourceOwnerType 1 gives Inner; any other value or a missing field gives Platform.
        val contentType = if (sourceOwnerType == 1) {
            HaiBaoActivity.HaiBaoInfo.ContentType.Inner
        } else {
            HaiBaoActivity.HaiBaoInfo.ContentType.Platform
        }

        val lecturer = data?.get("lecturer")?.asString?.takeIf {
            it.isNotEmpty()
        }

        val lecturerIntro = data?.get("lecturerIntro")?.asString?.takeIf {
            it.isNotEmpty()
        }

        return HaiBaoActivity.HaiBaoInfo(title, cover, subTitle, lecturer, lecturerIntro, link, contentType)
    }
}
