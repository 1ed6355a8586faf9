/*
 * Loads one course's info, its resource items and its lesson ids, all keyed by courseId, which
 * must be set before any load. With a null id, each load returns an error Single and makes no
 * request. Info and items are posted to LiveData inside map, so observers see them only once the
 * Single is subscribed and succeeds. Lesson ids are only returned. prefetchAudioUris works on
 * whatever loadItems last posted.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel

import io.reactivex.Single
import io.reactivex.functions.Function

class CourseDetailViewModel : ViewModel() {
    var courseId: Long? = null
    var listener: CourseDetailFragment.StudyProgress? = null

    var courseLiveData = MutableLiveData<Course>()
    val itemsLiveData = MutableLiveData<List<ResourceViewModel>>()

    fun loadCourse(): Single<Course> {
        courseId?.let {
            return Course.requestCourseInfo(it).map {
                // postValue is used because map may run off the main thread; the course itself
                // passes through unchanged.
                courseLiveData.postValue(it)
                it
            }
        }
        return Single.error(NullPointerException("CourseID is null."))
    }

    fun loadItems(): Single<List<ResourceViewModel>> {
        courseId?.let {
            return Course.requestItems(it).map {
                itemsLiveData.postValue(it)
                it
            }
        }
        return Single.error(IllegalArgumentException("Course ID is null."))
    }

    fun loadLessonIds(): Single<List<Long>> {
        courseId?.let {
            return Course.requestLessons(it).map(LessonIdParser)
        }
        return Single.error(IllegalArgumentException("Course ID is null."))
    }

    // Collects data.dataList[].item.lessonId from the lessons response
    private object LessonIdParser : Function<JsonObject, List<Long>> {
        override fun apply(t: JsonObject): List<Long> {
            return parseLessonIds(t)
        }

        /**
         * Missing data or dataList yields an empty list, and entries lacking item or lessonId are
         * dropped. For example, [{item:{lessonId:5}},{item:{}}] gives [5].
         */
        fun parseLessonIds(result: JsonObject): List<Long> {
            val array = result.get("data")?.asJsonObject?.get("dataList")?.asJsonArray

            val size = array?.size() ?: 0

            return array?.map {
                it.asJsonObject?.get("item")?.asJsonObject?.get("lessonId")?.asLong
            }?.filterNotNull()?.toList() ?: listOf()
        }
    }

    // Requests play URLs for audio items in [start, end] that have no URI yet
    fun prefetchAudioUris(start: Int, end: Int) {
        val items = itemsLiveData.value
        if (null != items) {
            // The range is inclusive. When start > end nothing is requested, and the loop stops
            // once pos reaches end + 1.
            if (start <= end) {
                var pos = start
                do {
                    // Out-of-range positions are skipped, so start -2, end 1 over one item checks
                    // only index 0.
                    if (pos > -1 && pos < items.size) {
                        val resourceModel = items[pos]
                        val audioResource = (resourceModel as? AudioResourceViewModel)?.resource as? AudioResource
                        // Only audio items still lacking a URI issue a request; other resource
                        // types are ignored.
                        if (null != audioResource && null == audioResource.uri) {
                            audioResource.requestPlayUrl()
                        }
                    }
                    pos++
                } while (pos != end + 1)
            }
        }
    }
}
