/*
 * Error handler for the chain that serialises an uploaded image's record: it logs the stack trace
 * under the uploader's tag and sets the resource's upload state to a Failure built by the uploader
 * from the error's localized message.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.graphics.BitmapFactory
import android.util.Log
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import io.reactivex.functions.Consumer

internal class ImageUploadErrorConsumer(private val url: String, private val options: BitmapFactory.Options,
                                     private val uploader: ResourceUploader,
                                     private val filePath: String?,
                                     private val resource: ImageResource) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        onError(t)
    }

    private fun onError(e: Throwable) {
        Log.e(ResourceUploader.TAG, Log.getStackTraceString(e))

        resource.uploadState = uploader.createUploadState(e.localizedMessage)
    }
}
