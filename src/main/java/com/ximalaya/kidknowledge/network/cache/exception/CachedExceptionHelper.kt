/*
 * Exception that records whether the cache step succeeded, with optional message and cause.
 */
package com.ximalaya.kidknowledge.network.cache.exception

class CachedExceptionHelper @JvmOverloads constructor(
    val isCacheSuccess: Boolean,
    errMessage: String? = null,
    cause: Throwable? = null
) : Exception(errMessage, cause)
