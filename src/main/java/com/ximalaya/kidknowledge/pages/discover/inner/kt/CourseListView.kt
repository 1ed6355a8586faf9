/*
 * Extends the discover view with a callback that receives one loaded page of course data.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverView

interface CourseListView : DiscoverView {
    fun showCourses(bean: ListCourseDataBean?)
}
