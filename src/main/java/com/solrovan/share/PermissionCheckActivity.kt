/*
 * Asks the user for a set of runtime permissions in a separate activity and reports the outcome
 * through a local broadcast. A caller registers a receiver with registerResultReceiver, then
 * starts the activity with startPermissionCheck. onCreate reads the permission array from the
 * intent extras and requests only those not yet held. Either that step or
 * onRequestPermissionsResult sends one broadcast carrying parallel arrays of names and grant
 * codes. The receiver turns them into an ordered map for the listener, and the caller removes it
 * again with unregisterResultReceiver.
 */
package com.solrovan.share

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class PermissionCheckActivity: AppCompatActivity() {
    /**
     * Matched in onRequestPermissionsResult so results of other requests made by this activity are
     * ignored.
     */
    private val requestCode = 1000
    /**
     * Stays null when the intent has no extras or no array under EXTRA_PERMISSIONS; then nothing
     * is requested and no broadcast is sent.
     */
    private var permissions: Array<out String>? = null

    companion object {
        const val EXTRA_PERMISSIONS = "com.solrovan.share.PermissionCheckActivity.EXTRA_PERMISSIONS"
        const val ACTION_PERMISSION_RESULT = "com.solrovan.share.PermissionCheckActivity.ACTION_PERMISSION_RESULT"
        const val EXTRA_PERMISSION_RESULT_KEY = "com.solrovan.share.PermissionCheckActivity.EXTRA_PERMISSION_RESULT_KEY"
        const val EXTRA_PERMISSION_RESULT_VALUE = "com.solrovan.share.PermissionCheckActivity.EXTRA_PERMISSION_RESULT_VALUE"

        private const val CLASS_NAME = "com.solrovan.share.PermissionCheckActivity"

        /**
         * The receiver must already be registered, because a local broadcast sent before
         * registration is not delivered to it.
         */
        fun startPermissionCheck(permissions: Array<String>, activity: Activity) {
            val intent = Intent(activity.baseContext, PermissionCheckActivity::class.java);
            intent.putExtra(EXTRA_PERMISSIONS, permissions)

            activity.startActivity(intent)
        }

        private fun extractPermissions(bundle: Bundle): Array<out String>? {
            return bundle.getStringArray(EXTRA_PERMISSIONS)
        }

        /**
         * The two arrays are parallel: grantResults[i] is the outcome for permissions[i].
         */
        private fun sendPermissionResult(context: Context, permissions: Array<out String>, grantResults: IntArray) {
            val intent = Intent().apply {
                action = ACTION_PERMISSION_RESULT
                putExtra(EXTRA_PERMISSION_RESULT_KEY, permissions)
                putExtra(EXTRA_PERMISSION_RESULT_VALUE, grantResults)
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun registerResultReceiver(
            context: Context,
            onResultListener: (Map<String, Int>) -> Unit
        ): BroadcastReceiver {
            // Pairs names and codes by index into a LinkedHashMap, so request order is kept; e.g.
            // keys [A, B] with values [0, -1] give {A=0, B=-1}, and a repeated name keeps its last
            // code.
            val receiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (null != intent && ACTION_PERMISSION_RESULT == intent.action) {
                        val keys = intent.getStringArrayExtra(EXTRA_PERMISSION_RESULT_KEY)
                        val values = intent.getIntArrayExtra(EXTRA_PERMISSION_RESULT_VALUE)

                        val map = LinkedHashMap<String, Int>()
                        for ((index, key) in keys.withIndex()) {
                            map[key] = values[index]
                        }
                        onResultListener(map)
                    }
                }
            }

            val intentFilter = IntentFilter(ACTION_PERMISSION_RESULT)
            LocalBroadcastManager.getInstance(context).registerReceiver(
                receiver,
                intentFilter
            )
            // Returned so the caller can pass it to unregisterResultReceiver later.
            return receiver
        }

        fun unregisterResultReceiver(context: Context, broadcastReceiver: BroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var bundle = this.intent.extras
        permissions = bundle?.let { extractPermissions(it) }
        requestMissingPermissions()
    }

    private fun requestMissingPermissions() {
        permissions?.let {
            val requestPermissions = ArrayList<String>()
            for (permission in it) {
                // Example: for [A, B] with A already held, only B goes into the request.
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permission)) {
                    requestPermissions.add(permission)
                }
            }
            // With none missing there is nothing to ask (a request for none is refused): all are reported allowed at once.
            if (requestPermissions.isEmpty()) {
                sendPermissionResult(this, it, IntArray(it.size) { PackageManager.PERMISSION_GRANTED })
            } else {
                ActivityCompat.requestPermissions(this, requestPermissions.toTypedArray(), requestCode)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Other request codes fall through silently and send no broadcast.
        if (requestCode != this.requestCode) {
            return
        }

        // Only the missing permissions were asked for: the result names every listed one, those held before too.
        val listed = this.permissions ?: permissions
        // grantResults is not used; each listed permission is checked again instead, so with A
        // held and B refused the codes are [0, -1]. If the stored list is null, the names the
        // system returned are used.
        sendPermissionResult(this, listed, IntArray(listed.size) { ActivityCompat.checkSelfPermission(this, listed[it]) })
    }
}
