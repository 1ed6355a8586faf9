/*
 * Enqueues download tasks with the system DownloadManager and, when given finished download ids,
 * reports each task's result through its callback. handleTask must run before handleIds for the
 * same task. The id-to-task map it fills is the only way handleIds finds a task, and each entry is
 * removed once it is looked up.
 */
package com.ximalaya.kidknowledge.service.weike.download

import android.app.DownloadManager
import android.content.Context
import com.ximalaya.kidknowledge.app.MainApplication

open class DownloadListener {

    private val tasks = HashMap<Long, DownloadTask>()

    private val manager: DownloadManager
        get() = MainApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    open fun handleTask(task: DownloadTask) {
        val id = manager.enqueue(task.buildRequest())
        task.downloadId = id
        tasks[id] = task
    }

    open fun handleIds(ids: LongArray) {
        for (id in ids) {
            val task = tasks.remove(id) ?: continue
            // If the query returns null, the task is already out of the map and its callback does
            // not run.
            manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                val ok = cursor.moveToFirst() &&
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                val uri = if (ok) cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) else null
                task.fileName = uri
                // On failure, fileName becomes null and the callback gets the task's url instead
                // of a local path.
                task.callback?.invoke(ok, uri ?: task.url)
            }
        }
    }
}
