/*
 * Compresses outgoing request bodies with gzip. The interceptor rewrites each request that has a
 * body and no Content-Encoding header, replacing the body with GzipRequestBody, which streams the
 * original bytes through a gzip sink into the network sink.
 */
package com.ximalaya.kidknowledge.network.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink
import okio.GzipSink
import okio.Okio

class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain?.run {
            val original = this.request()
            // Requests with no body, or with an encoding already set, pass through unchanged, so a
            // body is never compressed twice.
            if (original.body() == null || original.header("Content-Encoding") != null) {
                this.proceed(original)
            } else {
                this.proceed(original.newBuilder()
                        .addHeader("Content-Encoding", "gzip")
                        .method(original.method(), original.body()?.let { GzipRequestBody(it) })
                        .build())
            }
        }
        return request ?: Response.Builder().build()
    }

    /**
     * contentLength is not overridden, so the default of -1 leaves the compressed size unknown
     * before writing.
     */
    internal class GzipRequestBody(val delegate: RequestBody): RequestBody() {
        override fun contentType(): MediaType? {
            return delegate.contentType()
        }

        override fun writeTo(sink: BufferedSink?) {
            sink?.let {
                val gzipSink = Okio.buffer(GzipSink(it))
                delegate.writeTo(gzipSink)
                // Closing the gzip sink flushes the last compressed bytes and writes the gzip
                // trailer.
                gzipSink.close()
            }
        }
    }
}
