/*
 * Common base for cached-or-fresh values, exposing the untyped payload and its origin.
 */
package com.ximalaya.kidknowledge.network.cache.wrapper

abstract class CacheWrapper(val isCache: Boolean, val rawValue: Any?)
