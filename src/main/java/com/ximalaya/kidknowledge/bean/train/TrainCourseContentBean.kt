/*
 * Pairs the inherited content type with a nullable CourseBean item.
 */
package com.ximalaya.kidknowledge.bean.train

import com.ximalaya.kidknowledge.bean.course.CourseBean

class TrainCourseContentBean : TrainContentBean() {
    var item: CourseBean? = null
}
