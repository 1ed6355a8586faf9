/*
 * Drives a course detail screen from courseId: it fetches the course, its list items and its
 * lesson ids, and posts the course and the items to LiveData as each Single emits.
 * prefetchAudioUrls reads itemsLiveData, so it does nothing until requestItems has delivered a
 * value. listener holds a CourseDetailFragment.CourseDetailListener and is not used in this class.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.easycreatecourse.items.AudioListItem
import com.ximalaya.kidknowledge.pages.easycreatecourse.items.ListItem
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseDetailFragment
import io.reactivex.Single

class CourseDetailViewModel: ViewModel() {

    var courseId: Long? = null

    var listener: CourseDetailFragment.CourseDetailListener? = null

    var courseLiveData: MutableLiveData<Course> = MutableLiveData()

    val itemsLiveData: MutableLiveData<List<ListItem>> = MutableLiveData()

    fun requestCourse(): Single<Course> {
        val id = courseId
        if (id != null) {
            return Course.requestCourseInfo(id).map {
                courseLiveData.postValue(it)
                it
            }
        } else {
            // Without an id the call fails at once; this path raises NullPointerException, while
            // the other requests use IllegalArgumentException.
            return Single.error(NullPointerException("CourseID is null."))
        }
    }

    fun requestItems(): Single<List<ListItem>> {
        val id = courseId
        return if (id != null) {
            Course.requestItems(id).map {
                itemsLiveData.postValue(it)
                it
            }
        } else {
            Single.error(IllegalArgumentException("Course ID is null."))
        }
    }

    fun requestLessonIds(): Single<List<Long>> {
        val id = courseId
        return if (id != null) {
            // Collects data.dataList[].item.lessonId from the response
            Course.requestLessons(id).map { jsonObject ->
                val dataList = jsonObject.get("data")?.asJsonObject?.get("dataList")?.asJsonArray
                dataList?.size()

                // Entries lacking item or lessonId are skipped, so the result may be shorter than
                // dataList; a missing data or dataList yields an empty list.
                val ids: MutableList<Long> = mutableListOf()
                dataList?.forEach { item ->
                    item.asJsonObject
                        ?.get("item")
                        ?.asJsonObject
                        ?.get("lessonId")
                        ?.let { ids.add(it.asLong) }
                }

                ids.toList()
            }
        } else {
            Single.error(IllegalArgumentException("Course ID is null."))
        }
    }

    fun prefetchAudioUrls(visibleFirstItem: Int, visibleLastItem: Int) {
        val items = itemsLiveData.value ?: return

        // The range is inclusive and each index is bounds-checked, so visible positions 3 to 7
        // over a 5-item list only visit 3 and 4; a reversed range visits nothing.
        for (index in visibleFirstItem..visibleLastItem) {
            if ((index > -1) && (index < items.size)) {

                val audioItem = (items[index] as? AudioListItem)
                val audioResources = (audioItem?.resource as? AudioResource)

                // Only audio items whose resource has no uri yet request a play URL; items that
                // already have a uri are skipped.
                if ((audioResources != null) && (audioResources.uri == null)) {
                    audioResources.requestPlayUrl()
                }
            }
        }
    }

}
