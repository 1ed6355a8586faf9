package com.ximalaya.kidknowledge.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single

/**
 * The app's shared Gson and JSON parser.
 */
class JsonUtils {

    companion object JsonHelper {

        @JvmStatic
        val gson: Gson by lazy { com.ximalaya.kidknowledge.utils.json.JsonHelper.gsonInstance }

        private val jsonParser: JsonParser by lazy { JsonParser() }

        @JvmStatic
        fun getJsonParser2(): JsonParser = jsonParser

        /**
         * Parses on subscription; a parse error or JSON that is not an object reaches the
         * subscriber as onError.
         */
        @JvmStatic
        fun parseObject(json: String): Single<JsonObject> =
            com.ximalaya.kidknowledge.utils.json.JsonHelper.getJsonObject(json)
    }
}
