/*
 * Lets a fragment or activity pick an image, optionally square-cropped, through a helper activity.
 * The pick methods launch the helper with REQUEST_CODE and a crop flag. The helper opens a system
 * chooser for image content, then either hands the chosen URI straight back or first runs it
 * through UCrop into a cache file. The caller's onActivityResult forwards its arguments to
 * getResultUri, which extracts the URI only for this request code and a successful result.
 */
package com.ximalaya.kidknowledge.utils.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import com.yalantis.ucrop.UCrop
import java.io.File

object ImagePicker {

    /**
     * Request code the caller's onActivityResult must match; getResultUri ignores results under
     * any other code.
     */
    const val REQUEST_CODE = 1000

    /**
     * Returns the picked or cropped image URI, or null for other request codes, cancellation or
     * missing data; e.g. (1000, RESULT_OK, intent with data) yields that URI, while (1001,
     * RESULT_OK, …) yields null so other handlers can process it.
     */
    fun getResultUri(requestCode: Int, resultCode: Int, data: Intent?): Uri? {
        if (requestCode != REQUEST_CODE) {
            // 非本组件请求结果
            return null
        }

        if (resultCode != Activity.RESULT_OK) {
            return null
        }

        return data?.data
    }

    /**
     * Pick an image.
     *
     * @param shouldCrop add cropping function for pick results or not.
     */
    fun pickFromFragment(fragment: Fragment, shouldCrop: Boolean = true) {
        // Does nothing while the fragment is detached from an activity; the result is delivered to
        // the fragment's own onActivityResult.
        fragment.activity?.let {
            val intent = Intent(it, ImagePickerHelperActivity::class.java)
            intent.putExtra(ImagePickerHelperActivity.SHOULD_CROP_EXTRA, shouldCrop)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Pick an image.
     *
     * @param shouldCrop add cropping function for pick results or not.
     */
    fun pickFromActivity(activity: Activity, shouldCrop: Boolean = true) {
        val intent = Intent(activity, ImagePickerHelperActivity::class.java)
        intent.putExtra(ImagePickerHelperActivity.SHOULD_CROP_EXTRA, shouldCrop)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }


    /**
     * Runs the pick-then-optional-crop sequence and finishes itself, leaving its result for the
     * activity or fragment that launched it.
     */
    internal class ImagePickerHelperActivity : AppCompatActivity() {

        private val PICK_REQUEST_CODE = 1
        /**
         * UCrop's start(this) reports back under UCrop's default request code, so this value has
         * to equal it for the crop branch to run.
         */
        private val CROP_REQUEST_CODE = 69

        /**
         * Read from the launching intent; it falls back to false here, while the public pick
         * methods default to true.
         */
        var shouldCrop: Boolean = false

        companion object {
            private val TAG = ImagePickerHelperActivity::class.java.name

            const val ACTION_CROP = "com.android.camera.action.CROP"

            const val MIME_TYPE_IMAGE = "image/*"

            /**
             * Prefixed with the class name to keep the key distinct from other extras in the
             * intent.
             */
            internal val SHOULD_CROP_EXTRA = "$TAG.BUNDLE_EXTRA_KEY_SHOULD_CROP"
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            shouldCrop = intent.getBooleanExtra(SHOULD_CROP_EXTRA, false)

            pickImage()
        }

        private fun pickImage() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = MIME_TYPE_IMAGE
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "选择使用的图片选择工具"
                    ), PICK_REQUEST_CODE
                )
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        private fun startCrop(imageUri: Uri) {
            // Crops to a 1:1 aspect ratio capped at 640x640 pixels into crop.jpg in the cache
            // directory, so each crop overwrites the previous file.
            UCrop.of(
                imageUri,
                Uri.fromFile(File(cacheDir, "crop.jpg"))
            )
                .withAspectRatio(
                    1f, 1f
                )
                .withMaxResultSize(640, 640)
                .start(this)
        }

        /**
         * Only records the result; callers call finish() afterwards so it reaches the launcher.
         */
        private fun returnResult(uri: Uri) {
            val result = Intent()
            result.data = uri
            setResult(RESULT_OK, result)
        }

        /**
         * @return true if need to stop onActivityResult, false otherwise.
         */
        private fun handlePickResult(resultCode: Int, data: Intent?): Boolean {
            // Both early exits set RESULT_CANCELED before returning true, so the caller only has
            // to finish and getResultUri will see a non-OK code.
            if (resultCode != Activity.RESULT_OK) {
                // User cancel
                LogUtils.debug(TAG, "用户取消选择图片")
                setResult(Activity.RESULT_CANCELED)
                return true
            }

            val imageUri = data?.data

            if (data == null || imageUri == null) {
                LogUtils.debug(TAG, "图片选择器未返回数据")
                setResult(Activity.RESULT_CANCELED)
                return true
            }

            return false
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)

            when (requestCode) {
                PICK_REQUEST_CODE -> {
                    if (handlePickResult(resultCode, data)) {
                        finish()
                        return
                    }

                    // handlePickResult has already rejected a null URI, so this elvis only narrows
                    // the type.
                    val imageUri = data?.data ?: return

                    // With cropping, the activity stays open until UCrop reports back under
                    // CROP_REQUEST_CODE.
                    if (shouldCrop) {
                        startCrop(imageUri)
                    } else {
                        returnResult(imageUri)
                        finish()
                    }
                }

                CROP_REQUEST_CODE -> {
                    // If no output URI comes back, nothing is set and finishing leaves the
                    // activity's default RESULT_CANCELED, so getResultUri returns null.
                    val imageUri = if (data != null) {
                        UCrop.getOutput(data)
                    } else {
                        null
                    }

                    imageUri?.let {
                        returnResult(it)
                    }

                    finish()
                }

                else -> {
                    // Not pick nor crop result.
                    finish()
                    return
                }
            }
        }

    }

}
