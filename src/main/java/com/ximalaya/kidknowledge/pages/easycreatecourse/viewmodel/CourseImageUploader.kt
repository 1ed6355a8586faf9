package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.network.ApiService
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import io.reactivex.Single
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * All behaviour lives in the companion object, so callers use it without creating an instance.
 */
class CourseImageUploader {
    companion object {

        val TAG: String = CourseImageUploader::class.java.simpleName
        private const val SCHEME_FILE: String = "file"
        private const val SCHEME_CONTENT: String = "content"
        //最长边设置成1080
        const val MAX_IMAGE_SIDE: Double = 1080.0
        /**
         * Size threshold in bytes; files at or below it are uploaded or normalized without being
         * decoded.
         */
        const val MAX_FILE_BYTES: Double = 4.89E06
        /**
         * Resolved on first use, so the Retrofit manager is only consulted once an upload actually
         * runs.
         */
        private val retrofitService: ApiService by lazy {
            QxtRetrofitManager.getInstance().serverApi
        }

        /**
         * Scales both axes by MAX_IMAGE_SIDE over the longest side and writes a new JPEG in the
         * same folder. For example, a 4000x3000 image gets scale 1080/4000 = 0.27 and becomes
         * 1080x810. Any exception during decode or save returns the original file, and so does a
         * file with no parent.
         */
        private fun scaleImageFile(file: File): File {
            // 对超过大小上限的图片进行等比压缩
            return when {
                file.length() <= MAX_FILE_BYTES -> file
                else -> try {
                    val bitmap = BitmapFactory.decodeFile(file.path)
                    val length = if (bitmap.height > bitmap.width) bitmap.height.toDouble() else bitmap.width.toDouble()
                    val scale = MAX_IMAGE_SIDE / length
                    val matrix = Matrix()
                    matrix.postScale(scale.toFloat(), scale.toFloat())
                    val outBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    file.parent?.let { saveBitmap(it, outBitmap) } ?: file
                } catch (e: Exception) {
                    file
                }
            }
        }

        /**
         * Writes the bitmap as a quality-100 JPEG to a file in parentPath whose name comes from
         * the current millisecond time, and returns that file. A file already at that name is
         * overwritten by the stream.
         */
        @Throws(IOException::class)
        fun saveBitmap(parentPath: String, outBitmap: Bitmap): File {
            val fileName = "qxt_${System.currentTimeMillis()}.jpg"
            val output = File(parentPath, fileName)
            if (!output.exists()) {
                output.createNewFile()
            }
            val fos = FileOutputStream(output)
            val bos = BufferedOutputStream(fos)
            outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
            return output
        }

        // 按文件大小上限等比压缩图片
        private fun compressToMaxBytes(file: File): File {
            // 计算文件大小
            val currentSize: Double
            try {
                currentSize = file.length().toDouble()
            } catch (e: Exception) {
                // 返回原文件
                return file
            }

            // 计算缩放比例
            val scale: Double = MAX_FILE_BYTES / currentSize
            try {
                // The byte ratio becomes a side ratio through its square root, because pixel count
                // grows with the square of the side. For example, a 19.56 MB file gives 0.25 and a
                // side scale of 0.5.
                val sideScale = Math.sqrt(scale)
                val options = BitmapFactory.Options()
                // Decoding also fills outWidth and outHeight, which serve as the full crop
                // rectangle passed to createBitmap.
                val originalBitmap = BitmapFactory.decodeFile(file.path, options)
                val orgHeight = options.outHeight
                val orgWidth = options.outWidth
                val matrix = Matrix()
                matrix.postScale(sideScale.toFloat(), sideScale.toFloat())
                val bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, orgWidth, orgHeight, matrix, true)
                // set output
                val fileName = file.absolutePath + "qxt_" + System.currentTimeMillis()
                val output = File(file.parent, "qxt_${System.currentTimeMillis()}.jpg")
                if (!output.exists()) {
                    output.createNewFile()
                }
                val fos = FileOutputStream(output)
                val bos = BufferedOutputStream(fos)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
                bos.close()
                return output
            } catch (e: Exception) {
                // 返回原文件
                return file
            }
        }

        // 上传 file:// 或 content:// 的图片，返回Pair(url, originUrl)
        fun uploadImage(imageUri: Uri): Single<Pair<String, String>> {
            // The scheme is checked when uploadImage is called, so an unsupported scheme throws at
            // once rather than as an error inside the returned Single.
            return when (imageUri.scheme) {
                SCHEME_CONTENT -> uploadContentUri(imageUri)
                // A file Uri with no path becomes an empty string, which then fails the existence
                // check in uploadPath.
                SCHEME_FILE -> uploadPath(Single.just(imageUri.path ?: ""))
                else -> throw IllegalArgumentException("We don't support Uri which not represent File or Content.")
            }.map {
                // 解析url，返回Pair(url, originUrl)
                if (it.get("ret").asInt != 0) {
                    // A non-zero ret fails the Single, using the server's msg as the error text;
                    // that text may be null.
                    throw IllegalArgumentException(it.get("msg")?.asString)
                }
                val data = it.get("data").asJsonArray
                // An empty data array is also treated as failure. Otherwise only the first entry's
                // url and originUrl are returned.
                if (data.size() <= 0) {
                    throw IllegalArgumentException(it.get("msg")?.asString)
                }
                data[0].asJsonObject.get("url").asString to data[0].asJsonObject.get("originUrl").asString
            }
        }


        // 上传一个path，返回JsonObject
        private fun uploadPath(path: Single<String>): Single<JsonObject> {
            // Running inside flatMap means the existence check, scaling and upload happen on
            // subscription. A missing file then surfaces as an error of the Single.
            return path.flatMap {
                val file = File(it)
                if (!file.exists()) {
                    throw IllegalArgumentException("上传图片不存在")
                }
                val scaleFile = scaleImageFile(file)
                // The file name serves as both the form field name and the file name, and the body
                // carries no media type.
                val part = MultipartBody.Part.createFormData(
                    scaleFile.name,
                    scaleFile.name,
                    RequestBody.create(null, scaleFile)
                )
                retrofitService.uploadPicture(part)
            }
        }

        /**
         * Missing files are skipped before the counter advances, so keys stay consecutive: with
         * three paths where the second is missing, the map holds file1 and file2. Scaling runs
         * synchronously while this method builds the map, before the request Single is returned.
         */
        fun uploadAll(path: List<String>): Single<Pair<String, String>> {
            var pos = 0
            val requestBodyMap = HashMap<String, RequestBody>()
            for (imagePath in path) {
                val file = File(imagePath)
                if (!file.exists()) {
                    continue
                }
                val scaleFile = scaleImageFile(file)
                val part = MultipartBody.Part.createFormData(
                        scaleFile.name,
                        scaleFile.name,
                        RequestBody.create(null, scaleFile)
                )
                val requestBody = RequestBody.create(MediaType.parse("image/*"), scaleFile)
                requestBodyMap["file${++pos}"] = requestBody
            }

            // Applies the same checks as uploadImage: ret must be 0, data must be non-empty, and
            // the first entry supplies the pair.
            return retrofitService.uploadPictureMap(requestBodyMap).map {
                // 解析url，返回Pair(url, originUrl)
                if (it.get("ret").asInt != 0) {
                    throw IllegalArgumentException(it.get("msg")?.asString)
                }
                val data = it.get("data").asJsonArray
                if (data.size() <= 0) {
                    throw IllegalArgumentException(it.get("msg")?.asString)
                }
                data[0].asJsonObject.get("url").asString to data[0].asJsonObject.get("originUrl").asString
            }
        }


        /**
         * Looks up the Uri through the application's ContentResolver and reads the DATA column of
         * the first row. That path is then handed to uploadPath.
         */
        private fun uploadContentUri(uri: Uri): Single<JsonObject> {
            // 将content://的Uri转换为path
            return uploadPath(Single.just(uri).flatMap {
                val cursor = MainApplication.getInstance().getContentResolver().query(uri, null, null, null, null)
                // The finally block closes the cursor even when getColumnIndexOrThrow throws
                // because the column is absent.
                val dataPath = try {
                    if (cursor != null) {
                        cursor.moveToFirst()
                    }
                    cursor?.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                } finally {
                    if (null != cursor) {
                        cursor.close()
                    }
                }
                // A null cursor or a null column value becomes an empty path, which uploadPath
                // rejects as a missing file.
                Single.just(dataPath ?: "")
            })
        }

        // 根据 EXIF 方向旋转图像，并在文件过大时缩放
        @Throws(IOException::class)
        fun normalizeImage(file: File): File {
            val dir = file.parent
            // The output is written beside the source, so a file with no parent directory is
            // returned unchanged.
            if (dir != null) {
                // Size and EXIF are checked before decoding, so an upright image within the cap is
                // returned without loading any pixels.
                val needScale = file.length() > MAX_FILE_BYTES
                val rotation = readExifRotation(file)

                // 如果文件没问题，就返回原文件
                if (rotation == 0 && !needScale) {
                    return file
                }
                val bitmap = BitmapFactory.decodeFile(file.path)
                val matrix = buildMatrix(rotation, needScale, bitmap)

                // Applying the matrix to the whole bitmap yields the rotated and scaled copy. For
                // example, with rotation 90 an oversized 4000x3000 image becomes 810x1080.
                val outBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                return saveBitmap(dir, outBitmap)
            }
            return file
        }

        // 根据图像旋转角度和是否需要缩放建立对应的Matrix对象
        private fun buildMatrix(rotation: Int, needScale: Boolean, bitmap: Bitmap): Matrix {
            var result: Matrix
            // Rotation is added first and the uniform scale after it. The longest side is measured
            // before rotation, which gives the same factor because rotation only swaps the axes.
            if (rotation != 0) {
                result = Matrix()
                result.postRotate(rotation.toFloat())
            } else {
                result = Matrix()
            }
            if (needScale) {
                val length = if (bitmap.height > bitmap.width) bitmap.height.toDouble() else bitmap.width.toDouble()
                val scale = MAX_IMAGE_SIDE / length
                result.postScale(scale.toFloat(), scale.toFloat())

            }
            return result
        }

        // 读取图像旋转角度
        @Throws(IOException::class)
        private fun readExifRotation(file: File): Int {
            val exifInterface = ExifInterface(file.path)
            // Only the three pure rotation orientations map to angles. Flipped, transposed, normal
            // and missing tags all give 0, so those images are not rotated.
            return when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }

        }
    }
}
