/*
 * Loads the available tags, posts them to tagsLiveData as a set so duplicates drop out, and gives
 * the caller only completion or an error.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import io.reactivex.Completable

class CourseTagViewModel: ViewModel() {

    var tagsLiveData: MutableLiveData<Set<Tag>> = MutableLiveData()

    fun loadAvailableTags(): Completable {
        return Tag.requestAvalibleTags().map {
            tagsLiveData.postValue(it.toSet())
        }.toCompletable()
    }
}
