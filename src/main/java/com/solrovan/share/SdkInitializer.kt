/*
 * Sets up the analytics and sharing SDKs and turns the permission flow into one yes/no callback.
 * init starts analytics with the given channel and automatic page collection, then registers
 * credentials for the sharing platforms. requestPermissionsThen registers a result receiver before
 * starting PermissionCheckActivity with a fixed list. On the first result it unregisters that
 * receiver and reduces the map to one boolean.
 */
package com.solrovan.share

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

object SdkInitializer {
    fun init(appContext: Context, channel: String) {

        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        configurePlatforms()
    }

    private fun configurePlatforms() {
        // 钉钉的配置SDK
        PlatformConfig.setDing("aaaaaaaaa")

        // 微信的配置SDK
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")

        // QQ分享的配置SDK
        PlatformConfig.setQQZone("aaaaaaaaaa", "aaaaaaaaaa")
    }

    fun requestPermissionsThen(activity: Activity, onResultListener: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS)

            // Holder object, because the listener must refer to the receiver that
            // registerResultReceiver only returns after the listener is built.
            val broadcastReceiver = object {
                var nullableBroadcastReceiver: BroadcastReceiver? = null
            }
            broadcastReceiver.nullableBroadcastReceiver = PermissionCheckActivity.registerResultReceiver(
                activity,
                { results ->
                    broadcastReceiver.nullableBroadcastReceiver?.let {
                        // Removed before anything else so a later permission broadcast does not
                        // call this listener a second time.
                        PermissionCheckActivity.unregisterResultReceiver(activity, it)
                    }

                    // true as soon as at least one permission was granted
                    val result = results.values.any {
                        PackageManager.PERMISSION_GRANTED == it
                    }
                    onResultListener(result)
                }
            )

            // Started only after registration so the result broadcast has a receiver.
            PermissionCheckActivity.startPermissionCheck(permissions, activity)
        } else {
            // Below API 23 nothing is asked at runtime, and the callback gets true at once.
            onResultListener(true)
        }
    }
}
