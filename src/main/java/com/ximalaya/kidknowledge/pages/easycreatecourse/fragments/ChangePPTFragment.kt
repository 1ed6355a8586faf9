/*
 * Replaces a course's slides. When new images are ready, it requests them for the current course,
 * and UploadResultConsumer passes the reply and a shared map to addImgResources. Only on success
 * does deleteOriginalPpt send that same map to requestDeleteImgResources. A zero "ret" removes
 * those pictures from the course's ppt and clears the host's slides. A non-zero ret, a false add
 * result, or a request error shows a toast instead, so the order add-then-delete must be kept.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.util.Log
import android.widget.Toast
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CreateCourseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChangePPTFragment : UploadPPTFragment() {

    override fun onPptImagesReady(
        viewModel: CreateCourseViewModel,
        pictureUrlPaths: Array<String>
    ) {
        // A new map is made for each call and shared by the add step and the later delete request,
        // so the delete always uses what this same upload passed to addImgResources.
        val imgResources = mutableMapOf<Long, PPT.ImgResource>()

        viewModel.courseLiveData.value?.let { course ->
            val courseId = course.id

            viewModel.requestUrlsForCourse(courseId, pictureUrlPaths)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    UploadResultConsumer(courseId, this, viewModel, pictureUrlPaths, imgResources),
                    { throwable ->
                        Log.e(TAG, Log.getStackTraceString(throwable))
                        hostActivity?.let {
                            Toast.makeText(it, "请求图片失败", Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    private fun deleteOriginalPpt(
        viewModel: CreateCourseViewModel,
        courseId: Long,
        imgResources: Map<Long, PPT.ImgResource>
    ) {
        viewModel.requestDeleteImgResources(courseId, imgResources)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ jsonObject ->
                val retJo = jsonObject.get("ret")
                val ret = retJo.asInt

                // Any non-zero ret counts as failure and shows the server's msg text, with a fixed
                // message as fallback.
                if (ret != 0) {
                    val msg = jsonObject.get("msg")
                    val msgValue = msg.asString ?: "删除原PPT失败"

                    hostActivity?.let {
                        Toast.makeText(it, msgValue, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // deletePictures changes the ppt object in place, and the same object is then
                    // assigned back to the course's ppt property.
                    viewModel.courseLiveData.value?.ppt.also { ppt ->
                        ppt?.deletePictures(imgResources)
                        viewModel.courseLiveData.value?.ppt = ppt
                    }
                    // The host's slides are cleared only after the server confirmed the deletion
                    // and the local ppt was updated.
                    hostActivity?.clearPpts()
                }
            }, { throwable ->
                Log.e(TAG, Log.getStackTraceString(throwable))
                hostActivity?.let {
                    Toast.makeText(it, "删除原PPT失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Holds the course id, fragment, view model and map that the success path needs, so subscribe
     * can take one Consumer instance.
     */
    private class UploadResultConsumer(
        private val courseId: Long,
        private val fragment: ChangePPTFragment,
        private val viewModel: CreateCourseViewModel,
        private val pictureUrlPaths: Array<String>,
        private val imgResources: MutableMap<Long, PPT.ImgResource>
    ) : Consumer<JsonObject> {

        override fun accept(t: JsonObject) {
            handleResponse(t)
        }

        private fun handleResponse(jsonObject: JsonObject) {
            // Deletion of the originals is gated on a true result, so a bad reply leaves the old
            // slides untouched.
            if (fragment.addImgResources(jsonObject, imgResources)) {
                fragment.deleteOriginalPpt(viewModel, courseId, imgResources)
            } else {
                fragment.hostActivity?.let {
                    Toast.makeText(it, "服务器数据错误", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
