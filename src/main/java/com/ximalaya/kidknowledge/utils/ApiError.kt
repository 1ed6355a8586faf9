/*
 * Turns failures into a closed set of ApiError types, each with a fixed integer code and a message
 * that falls back to a Chinese default text when none is given. ErrorFactory rebuilds an error
 * from a code, and ErrorMapper classifies a caught exception by its runtime type. Both fall back
 * to UnknownError, with code -1, for anything they do not recognise.
 */
package com.ximalaya.kidknowledge.utils

import com.google.gson.JsonParseException
import java.io.IOException
import java.net.UnknownHostException

sealed class ApiError(
        val errorCode: Int, val errorMessage: String? = null) {

    companion object {
        /**
         * The codes must stay distinct, because in a when expression the first matching branch
         * wins.
         */
        object ErrorCodes {
            val unknownCode = -1
            val networkCode = 1 // 网络错误
            val serverCode = 2 // 服务器错误
            val internalCode = 3 // 内部错误
        }
    }

    class NetworkError(message: String? = null) : ApiError(ErrorCodes.networkCode, message ?: "网络异常")
    class ServerError(message: String? = null) : ApiError(ErrorCodes.serverCode, message ?: "服务器异常")
    class InternalError(message: String? = null) : ApiError(ErrorCodes.internalCode, message ?: "内部错误")
    class UnknownError(message: String? = null) : ApiError(ErrorCodes.unknownCode, message ?: "未知异常")

    class ErrorFactory {

        /**
         * create(2, null) gives a ServerError with the default server text. An unlisted code such
         * as 7 gives an UnknownError whose own code is -1, so the original code is lost.
         */
        fun create(errorCode: Int, errorMsg: String? = null): ApiError =
                when (errorCode) {
                    ErrorCodes.networkCode -> NetworkError(errorMsg)
                    ErrorCodes.serverCode -> ServerError(errorMsg)
                    ErrorCodes.internalCode -> InternalError(errorMsg)
                    else -> UnknownError(errorMsg)
                }
    }

    class ErrorMapper {

        fun handle(exception: Exception, errorMsg: String? = null): ApiError {
            // An explicit message wins over the exception's localizedMessage, which can itself be
            // null. Exception types not listed below become UnknownError.
            val errorMsg = errorMsg ?: exception.localizedMessage
            return when (exception) {
              // 网络问题 (an IOException too, so it is matched first)
                is UnknownHostException -> NetworkError(errorMsg)

              // io异常
                is IOException,
                is NullPointerException -> InternalError(errorMsg)

                // json解析异常
                is JsonParseException -> ServerError(errorMsg)

                else -> UnknownError(errorMsg)
            }
        }
    }
}
