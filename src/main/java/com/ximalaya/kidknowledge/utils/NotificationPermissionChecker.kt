/*
 * Reports whether this app may post notifications by combining two checks. On Android O and later,
 * a NotificationManager importance of IMPORTANCE_NONE means disabled. Otherwise the answer comes
 * from the app-ops post-notification mode looked up for this app's uid and package.
 */
package com.ximalaya.kidknowledge.utils

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotificationPermissionChecker {
    companion object {
        fun areNotificationsEnabled(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if ( notificationManager.importance == NotificationManager.IMPORTANCE_NONE )
                    return false
            }
            val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid

            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached through reflection, so any
                // lookup or invoke failure lands in the catch below.
                val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod = appOpsClass.getMethod(
                    "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java
                )
                val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                // For a static field the argument to get is ignored; the int read here is the op
                // code passed to checkOpNoThrow.
                val value = opPostNotificationValue.get(Int::class.java) as Int
                // Only MODE_ALLOWED counts as enabled; every other mode gives false.
                return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

            } catch (e: Exception) {
                e.printStackTrace()
                // Any reflection failure is reported as disabled rather than thrown.
                return false
            }
        }
    }
}
