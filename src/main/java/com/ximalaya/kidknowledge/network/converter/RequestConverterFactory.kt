/*
 * Supplies request-body converters for file uploads and declines every other type, so Retrofit
 * moves on to the next factory. The declared parameter type is reduced to its raw class before
 * matching. A plain File is sent whole as a body with media type multipart/form-data. A
 * FileTransfer of any element type is handed to ProgressRequestBody.
 */
package com.ximalaya.kidknowledge.network.converter

import com.ximalaya.kidknowledge.network.upload.FileTransfer
import com.ximalaya.kidknowledge.network.upload.ProgressRequestBody
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class RequestConverterFactory : Converter.Factory() {
    private val fileRequestConverter: Converter<File, RequestBody> by lazy {
        MultipartFileConverter
    }

    private val fileWrapperRequestConverter: Converter<FileTransfer<*>, RequestBody> by lazy {
        WrapperConverter
    }


    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<out Annotation>?,
        methodAnnotations: Array<out Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        // 按请求体声明的类型选择转换器
        val rawType = (type as? ParameterizedType)?.rawType ?: type
        return when (rawType) {
            File::class.java -> fileRequestConverter
            FileTransfer::class.java -> fileWrapperRequestConverter
            else -> null
        }
    }


    private object MultipartFileConverter  : Converter<File, RequestBody> {
        override fun convert(value: File): RequestBody? {
            return convertFile(value)
        }

        fun convertFile(file: File): RequestBody? {
            return RequestBody.create(MediaType.parse("multipart/form-data"), file)
        }
    }


    private object WrapperConverter : Converter<FileTransfer<*>, RequestBody> {
        override fun convert(value: FileTransfer<*>): RequestBody? {
            return wrap(value)
        }

        fun wrap(wrapper: FileTransfer<*>): ProgressRequestBody {
            return ProgressRequestBody(wrapper)
        }
    }



}
