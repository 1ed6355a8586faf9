/*
 * Base class that carries an OkHttp MediaType, which stays null until a caller assigns it.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import okhttp3.MediaType

open class MediaTypeHolder {
    var mediaType: MediaType? = null
}
