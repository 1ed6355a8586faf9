/*
 * Describes one file download for the Android DownloadManager: a source URL and an optional local
 * file path. buildRequest turns it into a request with no notification and no entry in the
 * downloads UI. Callers may set downloadId and fileName on the task after it is built.
 */
package com.ximalaya.kidknowledge.service.weike.download

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment

import com.ximalaya.kidknowledge.app.MainApplication

import java.io.File

class DownloadTask(val url: String, val path: String?) {

    companion object {
        const val BASE_PATH = "weike/"
    }

    var downloadId: Long? = null
    val callback: ((Boolean, String) -> Unit)? = null
    var fileName: String? = null

    fun buildRequest(): DownloadManager.Request {

        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri).apply {
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            setVisibleInDownloadsUi(false)
        }
        val application = MainApplication.getInstance()
        if (getDestinationUri() == null) {
            // With no path, the file goes to the app's external Download directory, for example
            // weike/1700000000000.jpeg, always with a .jpeg ending.
            request.setDestinationInExternalFilesDir(application, Environment.DIRECTORY_DOWNLOADS, BASE_PATH + System.currentTimeMillis() + ".jpeg")
        } else {
            request.setDestinationUri(getDestinationUri())
        }

        return request
    }

    fun getDestinationUri(): Uri? {
        return path?.let {
            Uri.fromFile(File(it))
        }
    }
}
