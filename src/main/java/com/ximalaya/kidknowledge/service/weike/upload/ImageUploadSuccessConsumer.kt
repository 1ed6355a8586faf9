/*
 * Success handler for the image record chain: the JSON string it receives goes to the uploader's
 * submitResourceUrl with the resource, which registers the item with the server and updates the
 * resource's state.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.graphics.BitmapFactory
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import io.reactivex.functions.Consumer

internal class ImageUploadSuccessConsumer(private val url: String, private val options: BitmapFactory.Options,
                                 private val uploader: ResourceUploader,
                                 private val filePath: String?,
                                 private val resource: ImageResource) : Consumer<String> {
    override fun accept(t: String) {
        onSuccess(t)
    }

    private fun onSuccess(s: String) {
        uploader.submitResourceUrl(s, resource)
    }
}
