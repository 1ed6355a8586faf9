/*
 * Converts Retrofit request and response bodies to and from JSON with one shared Gson instance.
 * Each call to the two factory methods builds a new converter and passes in the callback value
 * current at that moment, so a callback assigned later only reaches converters created afterwards.
 * Responses are read into a string, shown to the response callback, then parsed. Requests are
 * serialized, shown to the request callback, then sent as a UTF-8 JSON body.
 */
package com.ximalaya.kidknowledge.network.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit asks factories in the order they were added. This one never declines a type, so
 * factories added after it are never used for response or request bodies; file parts go to
 * RequestConverterFactory, added before it.
 */
class JsonConverterFactory(private val gson: Gson) : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return ResponseBodyConverter<Any>(gson, type, responseCallback)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return RequestBodyConverter<Any>(gson, type, requestCallback)
    }


    /**
     * Uses a default-configured Gson when the caller supplies none.
     */
    constructor() : this(Gson())

    /**
     * Receives the raw JSON text, response before parsing and request after serializing. Null
     * disables it.
     */
    var responseCallback: ((rawString: String) -> Unit)? = null
    var requestCallback: ((rawString: String) -> Unit)? = null

    class ResponseBodyConverter<T>(val gson: Gson, val type: Type, val callback: ((rawString: String) -> Unit)? = null) :
        Converter<ResponseBody, T?> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T? {
            return convertBody(value)
        }

        @Throws(IOException::class)
        fun convertBody(body: ResponseBody?): T? {
            if (body == null) return null
            // string() reads the whole body once and consumes it, so the same text is reused for
            // both the callback and the parse.
            val str = body.string()
            callback?.invoke(str)  // 解析前先把原始响应字符串交给上层回调
            // If Gson cannot build an adapter for the type, this logs the error and yields a null
            // result rather than throwing.
            val adapter = try {
                gson.getAdapter(TypeToken.get(type)) as TypeAdapter<T>
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return adapter.fromJson(str)
        }
    }

    class RequestBodyConverter<T>(val gson: Gson, val type: Type, val callback: ((rawString: String) -> Unit)? = null) :
        Converter<T, RequestBody> {
        private val mediaType = MediaType.parse("application/json; charset=UTF-8")

        override fun convert(value: T): RequestBody? {
            return writeBody(value)
        }

        fun writeBody(o: T?): RequestBody? {
            // A null value produces no request body at all, and Gson is never called.
            if(o == null) return null
            val adapter = try {
                gson.getAdapter(TypeToken.get(type)) as TypeAdapter<T>
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            val json = adapter.toJson(o)
            // The callback sees exactly the JSON text that goes into the body.
            callback?.invoke(json)
            return RequestBody.create(mediaType, json)
        }
    }
}
