/*
 * Narrows the tracking lesson binder to H5LessonBean items without adding behaviour.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter

import com.ximalaya.kidknowledge.bean.lessson.H5LessonBean

abstract class H5LessonItemBinder<T : H5LessonBean> : LessonStatItemBinder<T>()
