/*
 * Turns an audio Uri into a multipart form part for the audio upload request. The Uri is resolved
 * to a file path, the extension picks the media type, and the file becomes the part body. A null
 * result means the scheme was neither file nor content, or no path could be read.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.net.Uri
import android.provider.MediaStore
import com.ximalaya.kidknowledge.app.MainApplication
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

internal object AudioUriToPartMapper : Function<Uri, MultipartBody.Part> {
    override fun apply(t: Uri): MultipartBody.Part? {
        return toAudioPart(t)
    }

    fun toAudioPart(uri: Uri): MultipartBody.Part? {
        val path = when (uri.scheme) {
            "file" -> uri.path
            "content" -> {
                val app = MainApplication.getInstance()
                val cursor = app.contentResolver.query(uri, null, null, null, null)
                try {
                    // Reads the path from the first row's DATA column; a null cursor leaves the
                    // path null, so no part is built.
                    cursor?.moveToFirst()
                    cursor?.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                } finally {
                    cursor?.close()
                }
            }
            else -> {
                null
            }
        }

        return path?.let {
            // Matching ignores case, so song.MP3 maps to audio/mpeg; any other extension throws,
            // which fails the upload Single.
            val mediaType = when {
                it.endsWith(".mp3", true) -> {
                    MediaType.parse("audio/mpeg")
                }
                it.endsWith(".aac", true) -> {
                    MediaType.parse("audio/aac")
                }
                it.endsWith(".m4a", true) -> {
                    MediaType.parse("audio/m4a")
                }
                else -> {
                    throw IllegalArgumentException("Not supported file type ,file is $path")
                }
            }

            val file = File(path)
            // The file name serves as both the form field name and the file name.
            MultipartBody.Part.createFormData(file.name, file.name, RequestBody.create(mediaType, file))
        }
    }
}
