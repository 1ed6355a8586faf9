/*
 * Wraps a Retrofit Response, flagging whether it came from cache.
 */
package com.ximalaya.kidknowledge.network.cache.wrapper

import retrofit2.Response

class ResponseWrapper<T>(isCache: Boolean,
                         val response: Response<T>) : CacheWrapper(isCache, response) {
}
