/*
 * Fetches the available tags, posts them as a set (duplicates collapse) to tagsLiveData, and
 * exposes only success or failure through a Completable.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag

import io.reactivex.Completable

class CourseTagViewModel : ViewModel() {
    var tagsLiveData = MutableLiveData<Set<Tag>>()
    fun loadTags(): Completable {
        return Tag.requestAvalibleTags().map {
            tagsLiveData.postValue(it.toSet())
        }.toCompletable()
    }
}
