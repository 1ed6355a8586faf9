/*
 * Holds the last fetched course list and category data for the inner course page; clearData drops
 * both, so later reads see null.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverModel

class InnerCourseData : DiscoverModel() {

    var courseList: ListCourseBean? = null
    var categoryData: InnerCourseCategoriesBean? = null

    fun clearData() {
        courseList = null
        categoryData = null
    }
}
