/*
 * Holds the course-creation form state and turns it into a create request. Title, description,
 * tags, subtitle and cover URI live in LiveData fields, while the cover is kept in the plain
 * coverPath field. validateTitle checks only the title. createCourse reads each value at the
 * moment it is called, so the fields must be filled first.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag

import io.reactivex.Single

class CourseCreateViewModel : ViewModel() {
    /**
     * createCourse sends this value as the cover URL; it does not read coverUriLiveData.
     */
    var coverPath : String? = null
    val titleLiveData = MutableLiveData<String>()
    val descriptionLiveData = MutableLiveData<String>()
    val tagsLiveData = MutableLiveData<Set<Tag>>()
    val subtitleLiveData = MutableLiveData<String>()
    val coverUriLiveData = MutableLiveData<Uri>()

    fun validateTitle(): Pair<Boolean, String?> {
        val title = titleLiveData.value
        val description = descriptionLiveData.value
        val coverUri = coverUriLiveData.value
        // A title that was never set counts as blank through "?: true", so an empty form fails
        // here.
        return if (title?.isBlank() ?: true) {
            Pair(false, "课程标题不能为空")
        } else {
            Pair(true, null)
        }
    }

    fun createCourse(): Single<Course> {
        val title = titleLiveData.value
        val description = descriptionLiveData.value
        val coverUrl = coverPath
        val subtitle = subtitleLiveData.value
        val tags = tagsLiveData.value

        return if (title?.isBlank() ?: true) {
            // The missing-title case is delivered through the Single's onError instead of being
            // thrown to the caller.
            Single.error(NullPointerException("课程标题不能为空"))
        } else {
            // title!! cannot throw because the null case took the branch above. A null tag set
            // becomes a null array.
            Course.requestCreateCourse(title!!, subtitle, coverUrl, description, tags?.toTypedArray())
        }
    }
}
