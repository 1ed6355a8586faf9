/*
 * Holds the free-course category list and the selected position as LiveData, and translates
 * between a category id and its index in that list; fetching categories is delegated to
 * FreeCourseCategory.
 */
package com.ximalaya.kidknowledge.pages.discover.free.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory

class FreeCourseViewModel: ViewModel() {

    var categories: MutableLiveData<List<FreeCourseCategory>> = MutableLiveData()

    var categoryIndex: MutableLiveData<Int> = MutableLiveData()

    private var requestedCategoryId: Long? = null

    fun getSelectedCategoryId(): Long? {
        val index = categoryIndex.value ?: return null
        return categories.value?.get(index)?.id
    }

    fun setCategoryId(categoryId: Long?) {
        requestedCategoryId = categoryId
        val categories = categories.value ?: return

        // Selects the first category with a matching id; a null id, no match, or no loaded list
        // leaves the index unchanged.
        categories.forEachIndexed { index, category ->
            if (categoryId != null && category.id == categoryId) {
                this.categoryIndex.value = index
                return
            }
        }
    }

    fun requestCategories()
        = FreeCourseCategory.requestFreeCourseCategory()
}
