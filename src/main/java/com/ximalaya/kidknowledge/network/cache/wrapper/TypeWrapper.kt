/*
 * Wraps a nullable typed value, flagging whether it came from cache.
 */
package com.ximalaya.kidknowledge.network.cache.wrapper

class TypeWrapper<T>(isCache: Boolean,
                     val typedValue: T?) : CacheWrapper(isCache, typedValue) {
}
