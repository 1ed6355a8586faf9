/*
 * Handles slide images once they are ready by sending the current course id and picture paths to
 * requestUrlsForCourse on an IO thread, then reading the JSON reply on the main thread. The reply
 * goes to addImgResources with no map to collect into. A true result closes the activity, while a
 * false result or a request error shows a toast. Nothing is requested when no course is loaded.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.util.Log
import android.widget.Toast
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CreateCourseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddPPTFragment : UploadPPTFragment() {

    override fun onPptImagesReady(
        viewModel: CreateCourseViewModel,
        pictureUrlPaths: Array<String>
    ) {
        viewModel.courseLiveData.value?.let { course ->
            viewModel.requestUrlsForCourse(course.id, pictureUrlPaths)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ jsonObject ->
                    val addedImgResources = addImgResources(jsonObject, null)
                    // The false branch is kept distinct from the error callback so a well-formed
                    // but unusable reply gets its own message.
                    if (addedImgResources) {
                        exitActivity()
                    } else {
                        hostActivity?.let {
                            Toast.makeText(it, "服务器数据错误", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, { throwable ->
                    Log.e(TAG, Log.getStackTraceString(throwable))
                    hostActivity?.let {
                        Toast.makeText(it, "请求图片失败", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

}
