/*
 * Builds the two user-agent strings the app sends, the device UA from DeviceUtils and an app UA
 * made of channel, model, SDK level and device token, and names the headers that carry them.
 */
package com.ximalaya.kidknowledge.network

import android.content.Context
import android.os.Build
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.channel.ChannelHolder
import com.ximalaya.kidknowledge.utils.DeviceUtils

class UserAgent {


    companion object UserAgentCompanion {

        const val userAgentHeader = "user-agent"

        const val userAgentHeaderCapitalized = "User-agent"

        const val xUserAgentHeader = "x-user-agent"

        /**
         * 获取设备 UA
         */
        fun getUserAgent(context: Context = MainApplication.getInstance()): String {
            return DeviceUtils.getDeviceUserAgent(context)
        }

        /**
         * 拼接 App 自有 UA：渠道、设备、系统版本
         */
        fun getAppUserAgent(): String {
            val channel = ChannelHolder.currentChannelLazy
            val deviceModel = DeviceUtils.getDeviceModel()
            val sdkInt = Build.VERSION.SDK_INT
            // Online channels get flag 1 and others get 4; for example, an online build on SDK 30
            // yields "democorp(main)/3.10.1/android_1 (<model>,Android30)/<token>".
            return "democorp(main)/3.10.1/android_" + (if (channel.isOnline) "1" else "4") +
                    " (" + deviceModel + ",Android" + sdkInt + ")/" +
                    DeviceUtils.getDeviceToken(MainApplication.getInstance())
        }
    }
}
