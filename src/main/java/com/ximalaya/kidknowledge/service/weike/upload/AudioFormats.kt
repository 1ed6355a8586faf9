/*
 * Holds file-name suffixes for audio uploads and inherits a nullable OkHttp media type.
 */
package com.ximalaya.kidknowledge.service.weike.upload

class AudioFormats : MediaTypeHolder() {
    companion object {
        const val MP3_SUFFIX = ".mp3"
        const val AAC_SUFFIX = ".aac"
        const val M4A_SUFFIX = ".m4a"
    }

}
