/*
 * Fetches a course by id and posts it to courseLiveData inside map before passing it on; postValue
 * lets the emission arrive on any thread.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import io.reactivex.Single

class CourseDetailIndexViewModel: ViewModel() {

    val courseLiveData: MutableLiveData<Course> = MutableLiveData()

    fun requestCourse(id: Long): Single<Course> {
        return Course.requestCourseInfo(id).map {
            courseLiveData.postValue(it)
            it
        }
    }
}
