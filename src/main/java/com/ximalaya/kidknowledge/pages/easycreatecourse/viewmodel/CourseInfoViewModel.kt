/*
 * Fetches a course by id and posts it to courseLiveData as the Single succeeds, while passing the
 * same course on to the subscriber.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.ximalaya.kidknowledge.bean.easycreatecourse.Course

import io.reactivex.Single

class CourseInfoViewModel : ViewModel() {
    val courseLiveData = MutableLiveData<Course>()
    fun loadCourseInfo(id: Long): Single<Course> {
        return Course.requestCourseInfo(id).map {
            courseLiveData.postValue(it)
            it
        }
    }
}
