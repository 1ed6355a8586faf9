package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import com.bumptech.glide.Glide

/**
 * Saves a picture given by its URL into the gallery. Blocks while the picture loads, so it runs off
 * the main thread. Returns the gallery URI, or null when the URL is empty or the load or insert fails.
 */
object PictureSaver {

    @JvmStatic
    fun save(url: String?, context: Context): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        return try {
            val bitmap: Bitmap = Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Haibao", url)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
