/*
 * Requests the RECORD_AUDIO permission from an invisible activity and reports the outcome as a
 * local broadcast instead of an activity result. onCreate hides the window, onStart shows the
 * system permission dialog, and onRequestPermissionsResult turns the grant into
 * RESULT_CODE_SUCCESS or RESULT_CODE_FAILED. That code is put under EXTRA_KEY_FOR_RESULT_CODE in
 * an ACTION_FOR_MICROPHONE_PERMISSION intent, and then the activity finishes. Callers must
 * register a receiver with LocalBroadcastManager before starting the activity to get the answer.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * 透明的 Activity，处理录音权限的申请结果，并通过本地广播 [ACTION_FOR_MICROPHONE_PERMISSION] 返回
 */
class RequestAudioPermissionActivity : AppCompatActivity() {

    companion object {
        /**
         * The key is built from this class's full name, so it cannot clash with extras used by
         * other classes.
         */
        val EXTRA_KEY_FOR_RESULT_CODE = "${RequestAudioPermissionActivity::class.java.name}.EXTRA_KEY_FOR_RESULT_CODE"
        /**
         * The action is the extra key plus a suffix, so it is also unique to this class.
         */
        val ACTION_FOR_MICROPHONE_PERMISSION = "${EXTRA_KEY_FOR_RESULT_CODE}.ACTION_FOR_MICROPHONE_PERMISSION"

        /** 麦克风权限申请成功*/
        const val RESULT_CODE_SUCCESS = 3

        /** 麦克风权限申请失败  */
        const val RESULT_CODE_FAILED = 4

        /**
         * This code is checked in onRequestPermissionsResult so that results for any other request
         * are ignored.
         */
        private const val REQUEST_CODE_FOR_MICROPHONE_PERMISSION = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Alpha 0 makes the window invisible, so the user sees only the system permission dialog.
        window.attributes.alpha = 0f
        setContentView(View(this))
    }

    override fun onStart() {
        super.onStart()
        androidx.core.app.ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), REQUEST_CODE_FOR_MICROPHONE_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_FOR_MICROPHONE_PERMISSION) {
            // grantResults is parallel to permissions, so the position of RECORD_AUDIO is looked
            // up first.
            val permissionIndex = permissions.indexOf(android.Manifest.permission.RECORD_AUDIO)
            val broadcastManager = LocalBroadcastManager.getInstance(this)
            val intent = Intent(ACTION_FOR_MICROPHONE_PERMISSION)
            val resultCode = if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
                RESULT_CODE_SUCCESS
            } else {
                RESULT_CODE_FAILED
            }
            intent.putExtra(EXTRA_KEY_FOR_RESULT_CODE, resultCode)
            broadcastManager.sendBroadcast(intent)
            finish()
        }
    }

}
