/*
 * Checks and requests the system permission to draw over other apps. requestOverlayPermission
 * opens the overlay settings page for this package under REQUEST_CODE_OVERLAY. The host Activity
 * must pass its onActivityResult arguments to onOverlayPermissionResult, which matches on that
 * same code. Below Android M the permission is treated as granted and no settings page is opened.
 */
package com.ximalaya.kidknowledge.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

object OverlayPermissionHelper {

    // 自定义请求码，用于 onActivityResult 的回调识别
    const val REQUEST_CODE_OVERLAY = 1000

    /**
     * 检查是否拥有悬浮窗权限（Android 6.0+）
     */
    fun canDrawOverlays(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true // 低版本默认拥有权限
        }
    }

    /**
     * 请求悬浮窗权限（需在 Activity 中调用，用于拉起系统设置页）
     */
    fun requestOverlayPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${activity.packageName}")
        )
        activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY)
    }

    /**
     * 处理权限请求结果（需在 Activity 的 onActivityResult 中调用）
     */
    fun onOverlayPermissionResult(activity: Activity, requestCode: Int, resultCode: Int) {
        // The outcome is judged from resultCode alone: any result other than RESULT_OK for this
        // request shows the denial toast, and canDrawOverlays is not consulted here.
        if (requestCode == REQUEST_CODE_OVERLAY && resultCode != Activity.RESULT_OK) {
            Toast.makeText(activity, "用户拒绝浮窗创建权限，无法显示提醒", Toast.LENGTH_SHORT).show()
        }
    }
}
