/*
 * Identifies app processes by name. The main process is named after the package, and :playRecord
 * and :player are appended for the others. Each check finds the name among the running processes
 * and compares that process's pid with the caller's own.
 */
package com.ximalaya.kidknowledge.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.ximalaya.kidknowledge.app.MainApplication

class ProcessUtils {

    companion object {
        /**
         * Read when the companion is first touched, so MainApplication.getInstance() must already
         * return the application by then.
         */
        val PROCESS_NAME_MAIN = MainApplication.getInstance().packageName
        val playRecordProcessName = "$PROCESS_NAME_MAIN:playRecord"
        val playerProcessName = "$PROCESS_NAME_MAIN:player"

        fun isMainProcess(context: Context): Boolean {
            return isProcessRunning(context, PROCESS_NAME_MAIN)
        }


        fun isProcessRunning(context: Context, processName: String): Boolean {
            val myPid = Process.myPid()
            // A process that is not found maps to -1, which never equals a real pid, so the result
            // is true only when the caller itself is that process.
            return myPid == findRunningProcess(context, processName).let {
                it?.pid ?: -1
            }
        }

        fun findRunningProcess(context: Context, processName: String): ActivityManager.RunningAppProcessInfo? {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            return am?.runningAppProcesses?.firstOrNull {
                it.processName == processName
            }
        }
    }
}
