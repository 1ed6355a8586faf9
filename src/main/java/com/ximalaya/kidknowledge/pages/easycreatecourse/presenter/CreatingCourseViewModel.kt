/*
 * Collects the inputs of a new course: a title, an introduction, tags, and a cover given as a
 * local path, a remote URL and a Uri. It then submits them through Course.requestCreateCourse.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.net.Uri
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import io.reactivex.Single

class CreatingCourseViewModel : ViewModel() {

    val titleLiveData: MutableLiveData<String> = MutableLiveData()

    val introLiveData: MutableLiveData<String> = MutableLiveData()

    val tagsLiveData: MutableLiveData<Set<Tag>> = MutableLiveData()

    var coverPath: String? = null

    val coverUrlLiveData: MutableLiveData<String> = MutableLiveData()

    val coverUriLiveData: MutableLiveData<Uri?> = MutableLiveData()

    /**
     * Returns (true, null) when the title has non-blank text, otherwise false with a message meant
     * for display; no other field is checked.
     */
    fun validateTitle(): Pair<Boolean, String?> {
        val title = titleLiveData.value
        val introduction = introLiveData.value
        val coverUri = coverUriLiveData.value
        if (title.isNullOrBlank()) {
            return Pair(false, "课程标题不能为空")
        } else {
            return Pair(true, null)
        }
    }

    fun createCourse(): Single<Course> {
        val title = titleLiveData.value
        val introduction = introLiveData.value
        val coverLocalUrl = coverPath
        val coverPicUrl = coverUrlLiveData.value
        val tags = tagsLiveData.value

        // A blank title fails the Single with the same message and sends no request; a null tag
        // set is passed on as null.
        if (title.isNullOrBlank()) {
            return Single.error(NullPointerException("课程标题不能为空"))
        }

        return Course.requestCreateCourse(title, introduction, coverLocalUrl, coverPicUrl, tags?.toTypedArray())
    }
}
