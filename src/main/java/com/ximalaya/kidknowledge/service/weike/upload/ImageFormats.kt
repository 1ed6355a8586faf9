/*
 * Holds file-name suffixes for image uploads and inherits a nullable OkHttp media type that
 * callers can set.
 */
package com.ximalaya.kidknowledge.service.weike.upload

class ImageFormats : MediaTypeHolder() {
    companion object {
        const val JPG_SUFFIX = ".jpg"
        const val JPEG_SUFFIX = ".jpeg"
        const val WEBP_SUFFIX = ".webp"
        const val PNG_SUFFIX = ".png"
    }

}
