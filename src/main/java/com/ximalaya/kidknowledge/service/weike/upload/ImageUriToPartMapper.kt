/*
 * Turns an image Uri into a multipart part for the picture upload. The Uri becomes a file path,
 * the extension picks the media type and a suffix, and the image is passed through
 * CourseImageUploader.normalizeImage. The path of the returned file is reported through onPath
 * before the part is built; ResourceUploader keeps it to read the image bounds after the upload.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.net.Uri
import android.provider.MediaStore
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

internal class ImageUriToPartMapper(private val onPath: (String) -> Unit) : Function<Uri, MultipartBody.Part> {
    override fun apply(t: Uri): MultipartBody.Part? {
        return toImagePart(t)
    }

    fun toImagePart(uri: Uri): MultipartBody.Part? {
        val path = when (uri.scheme) {
            "file" -> uri.path
            "content" -> {
                val app = MainApplication.getInstance()
                val cursor = app.contentResolver.query(uri, null, null, null, null)
                try {
                    // A null cursor leaves the path null, so the mapper returns null instead of a
                    // part.
                    cursor?.moveToFirst()
                    cursor?.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                } finally {
                    cursor?.close()
                }
            }
            else -> {
                null
            }
        }

        return path?.let {
            var suffix: String
            // Matching ignores case; a.JPG gives image/jpg with suffix .jpg, and an unlisted
            // extension throws, failing the upload Single.
            val mediaType = when {
                it.endsWith(".png", true) -> {
                    suffix = ".png"
                    MediaType.parse("image/png")
                }
                it.endsWith(".jpeg", true) -> {
                    suffix = ".jpeg"
                    MediaType.parse("image/jpeg")
                }
                it.endsWith(".jpg", true) -> {
                    suffix = ".jpg"
                    MediaType.parse("image/jpg")
                }
                it.endsWith(".webp", true) -> {
                    suffix = ".webp"
                    MediaType.parse("image/webp")
                }
                else -> {
                    throw IllegalArgumentException("Not supported file type ,file is $path")
                }
            }

            val file = CourseImageUploader.normalizeImage(File(path))
            // onPath receives the path of the file returned by normalizeImage, the same file sent
            // in the request body.
            onPath(file.path)
            // Field and file names come from the current time in milliseconds plus the suffix, in
            // the form file<millis>.png.
            MultipartBody.Part.createFormData("file${System.currentTimeMillis()}$suffix",
                    "file${System.currentTimeMillis()}$suffix", RequestBody.create(mediaType, file))
        }
    }
}
