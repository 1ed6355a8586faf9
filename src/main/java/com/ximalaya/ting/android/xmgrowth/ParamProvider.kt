/*
 * Supplies the User-Agent header and the DeviceInfo sent with each request.
 */
package com.ximalaya.ting.android.xmgrowth

/** 接入方提供的设备信息与 User-Agent */
interface ParamProvider {
    fun getUserAgent(): String
    fun getParams(): DeviceInfo
}
