/*
 * Provides a shared, lazily built Gson, plus Rx Single wrappers that parse a JSON string into a
 * JsonObject and then into a requested class.
 */
package com.ximalaya.kidknowledge.utils.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single

object JsonHelper {

    val gsonInstance by lazy { GsonBuilder().create() }

    val jsonParser: JsonParser by lazy { JsonParser() }

    @JvmStatic
    fun getGson(): Gson = gsonInstance

    fun getJsonObject(jsonString: String): Single<JsonObject> {
        // Parsing runs on subscribe. Malformed JSON, or a root that is not an object, throws
        // inside create, and the Single delivers that as an error.
        return Single.create {
            val json = JsonParser().parse(jsonString)
            it.onSuccess(json.asJsonObject)
        }
    }

    fun <T> parseAs(jsonString: String, clazz: Class<T>): Single<T>{
        return getJsonObject(jsonString)
            .map {
                gsonInstance.fromJson(it, clazz)
            }
    }
}
