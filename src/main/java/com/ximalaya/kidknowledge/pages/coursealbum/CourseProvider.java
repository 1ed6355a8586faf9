/*
 * Declares one method through which an implementer hands out the CourseBean it holds.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

/**
 * 课程专辑提供者
 */
interface CourseProvider {

    CourseBean provideCourse();
}
