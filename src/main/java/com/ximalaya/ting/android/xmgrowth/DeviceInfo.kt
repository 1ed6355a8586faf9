/*
 * Holds the device and app fields sent to the growth server. getParams turns the non-empty fields,
 * plus the SDK level as osversion, into a map and caches it after the first call. getSortedParams
 * reorders that map by key for signing.
 */
package com.ximalaya.ting.android.xmgrowth

import android.os.Build

/** 激活/更新上报用的设备信息 */
class DeviceInfo {
    var appId: String? = null
    var newChannelId: String? = null
    var channelId: String? = null

    /** 默认 "android"；需要时由调用方显式置入。 */
    var device: String = "android"
    var deviceId: String? = null
    var imei: String? = null
    var mac: String? = null
    var model: String? = null
    var serialDeviceId: String? = null
    var oaid: String? = null
    var androidId: String? = null
    var systemUserAgent: String? = null
    var version: String? = null
    var manufacturer: String? = null
    var networkMode: String? = null
    var command: String? = null
    var bundleId: String? = null
    var userAgent: String? = null

    private var paramsCache: Map<String, String>? = null

    /**
     * Builds the map only once. Later calls return the cached map even if fields have changed
     * since, so every field must be set before the first call. The command field is never
     * included.
     */
    fun getParams(): Map<String, String> {
        paramsCache?.let { return it }
        val result = mutableMapOf<String, String>()
        val fields = mapOf<String, String?>(
            "imei" to imei,
            "oaid" to oaid,
            "androidId" to androidId,
            "systemUserAgent" to systemUserAgent,
            "mac" to mac,
            "model" to model,
            "serialDeviceId" to serialDeviceId,
            "channelId" to channelId,
            "newChannelId" to newChannelId,
            "appId" to appId,
            "device" to device,
            "deviceId" to deviceId,
            "version" to version,
            "manufacturer" to manufacturer,
            "networkMode" to networkMode,
            "bundleId" to bundleId,
            "userAgent" to userAgent,
            "osversion" to Build.VERSION.SDK_INT.toString()
        )
        for ((key, value) in fields) {
            // Null and empty values are dropped, so a key is either absent or non-empty.
            if (!value.isNullOrEmpty()) {
                result[key] = value
            }
        }
        paramsCache = result
        return result
    }

    /**
     * The sorted map orders keys by case-sensitive string order, for example androidId, then
     * appId, then osversion.
     */
    fun getSortedParams(): Map<String, String> {
        return sortedMapOf<String, String>().also { sorted ->
            getParams().forEach { (key, value) ->
                if (value.isNotEmpty()) sorted[key] = value
            }
        }
    }
}
