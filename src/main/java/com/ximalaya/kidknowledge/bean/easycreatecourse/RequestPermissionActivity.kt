/*
 * Requests any set of permissions that the caller passes in and gives back one yes or no answer
 * through a callback. showRequestMediaPermissionActivity registers a one-time local receiver and
 * then launches this invisible activity with the permission array under the "data" extra. In
 * onStart the activity requests every permission in that array. onRequestPermissionsResult
 * broadcasts RESULT_CODE_SUCCESS only if every result is granted. The receiver turns the code into
 * a Boolean, calls the callback and unregisters itself.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 透明的 Activity，申请 intent 中传入的权限，结果通过本地广播返回
 */
class RequestPermissionActivity : AppCompatActivity() {

    /** 需要申请的权限*/
    lateinit var list: Array<String>

    companion object {

        val EXTRA_KEY_FOR_RESULT_CODE = "${RequestPermissionActivity::class.java.name}.EXTRA_KEY_FOR_RESULT_CODE"
        val ACTION_FOR_MICROPHONE_PERMISSION = "${EXTRA_KEY_FOR_RESULT_CODE}.ACTION_FOR_MICROPHONE_PERMISSION"
        /** 权限申请成功*/
        const val RESULT_CODE_SUCCESS = 3

        /** 权限申请失败  */
        const val RESULT_CODE_FAILED = 4

        private const val REQUEST_CODE_FOR_MICROPHONE_PERMISSION = 1000

        // The receiver is registered before startActivity, so the broadcast cannot arrive before
        // anyone is listening.
        fun showRequestMediaPermissionActivity(activity: Activity, list: Array<String>, callback: (Boolean) -> Unit) {
            // The filter uses the same action that RequestMediaPermissionActivity sends, so a
            // broadcast from either activity reaches this receiver.
            val filter = IntentFilter(CreateCourseRecorder.PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS)
            val broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent == null) return
                    if (intent.action == CreateCourseRecorder.PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS) {
                        val int = intent.getIntExtra(EXTRA_KEY_FOR_RESULT_CODE,-1)
                        // A missing extra gives -1, which means false. Only code 3
                        // (RESULT_CODE_SUCCESS) means true.
                        val isGranted = int != -1 && int == RESULT_CODE_SUCCESS
                        callback(isGranted)
                        // The receiver unregisters after the first matching broadcast, so the
                        // callback runs once for each call.
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
                    }

                }

            }
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter)
            startPermissionActivity(activity, list)
        }

        private fun startPermissionActivity(activity: Activity, list: Array<String>) {
            val intent = Intent(activity, RequestPermissionActivity::class.java)
            // The "data" key must match the key read by getStringArrayExtra in onStart.
            intent.putExtra("data", list)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.attributes.alpha = 0f
        setContentView(View(this))
    }

    override fun onStart() {
        super.onStart()
        // If the extra is missing, an empty array is requested.
        list = intent.getStringArrayExtra("data") ?: emptyArray()
        androidx.core.app.ActivityCompat.requestPermissions(this, list, REQUEST_CODE_FOR_MICROPHONE_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_FOR_MICROPHONE_PERMISSION) {
            val broadcastManager = LocalBroadcastManager.getInstance(this)
            val intent = Intent(CreateCourseRecorder.PermissionRequestFragment.ACTION_BROADCAST_PERMISSIONS)
            if (grantResults.isEmpty()) {
                finish()
            }
            // The result starts as success, and the loop changes it at the first denial. For
            // example, [GRANTED, DENIED] gives RESULT_CODE_FAILED.
            intent.putExtra(EXTRA_KEY_FOR_RESULT_CODE, RESULT_CODE_SUCCESS)
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    intent.putExtra(EXTRA_KEY_FOR_RESULT_CODE, RESULT_CODE_FAILED)
                    break
                }
            }

            broadcastManager.sendBroadcast(intent)
            finish()
        }
    }

}
