/*
 * Streams a FileTransfer's file as a request body in reads of up to chunkSize bytes, reporting
 * through its callbacks. onStart runs first. onProgress gets a percentage before each read and
 * once after the loop. onError runs on a null sink or a failed read, and onFinish runs unless the
 * read failed.
 */
package com.ximalaya.kidknowledge.network.upload

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.Okio

class ProgressRequestBody internal constructor(val wrapper: FileTransfer<*>) : RequestBody() {
    private val chunkSize: Long = 500000

    override fun contentType(): MediaType? {
        return MediaType.parse("multipart/form-data")
    }

    override fun writeTo(sink: BufferedSink?) {
        val file = wrapper.file
        this.wrapper.onStart?.invoke(file)

        if(sink != null){
            val length = file.length()
            var uploaded = 0L
            //注意不要导错包，Source不然无法上传，选择导入 okio.Source
            val buffer = Buffer()

            try{
                Okio.source(file).use { source ->
                    var readCount: Long
                    while(true){
                        // The percentage counts bytes read before this read. For a 1,200,000-byte
                        // file after two full chunks, 1,000,000*100/1,200,000 gives 83. An empty
                        // file reports 100, avoiding division by zero.
                        val process = if (length > 0) uploaded * 100 / length else 100L

                        this.wrapper.onProgress?.invoke(file, process.toInt())

                        readCount = source.read(buffer,chunkSize)
                        // the final read returns -1, which is not an uploaded byte count
                        if (readCount > 0) uploaded += readCount
                        // writeAll drains the buffer on every pass, so it never holds more than
                        // one chunk.
                        sink.writeAll(buffer)


                        if(readCount == -1L) break
                    }
                }
            }catch (e: Exception){
                this.wrapper.onError?.invoke(this.wrapper.file, e)
                // The rethrow skips onFinish, so a failed read never reaches it.
                throw e
            }

            val process = if (length > 0) uploaded * 100 / length else 100L

            this.wrapper.onProgress?.invoke(file, process.toInt())

        }else{
            // Nothing is written in this case, yet onFinish still runs below.
            this.wrapper.onError?.invoke(file, NullPointerException("BufferedSink is null"))
        }

        this.wrapper.onFinish?.invoke(file)
    }


}
