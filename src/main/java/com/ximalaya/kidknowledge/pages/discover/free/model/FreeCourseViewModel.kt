/*
 * Holds the free-course category list and the selected tab index as LiveData for the views that
 * observe them. getCategoryId maps the current index back to a category id and returns null until
 * both values are set. selectCategory does the reverse and sets the index of the first category
 * whose id matches.
 */
package com.ximalaya.kidknowledge.pages.discover.free.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory

import io.reactivex.Observable

class FreeCourseViewModel : ViewModel() {

    private var categoryId: Long? = null

    var selectedIndex = MutableLiveData<Int>()
    var categories = MutableLiveData<List<FreeCourseCategory>>()

    fun getCategoryId(): Long? {
        val index = selectedIndex.value
        if (index == null) return null

        val categories = categories.value
        if (categories == null) return null
        return categories[index]?.id
    }

    fun selectCategory(selected: Long?) {
        categoryId = selected

        // If the categories have not loaded yet, the selected index is left unchanged.
        val categories = categories.value ?: return

        categories.indices.forEach {
            val id = categories[it].id
            if (selected != null && id == selected) {
                selectedIndex.value = it
                return
            }
        }
    }

    fun requestCategories(): Observable<List<FreeCourseCategory>> {
        return FreeCourseCategory.requestFreeCourseCategory()
    }
}
