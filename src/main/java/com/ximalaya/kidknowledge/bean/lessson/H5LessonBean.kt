package com.ximalaya.kidknowledge.bean.lessson

/**
 * Adds no members, so only its type sets it apart from LessonBean.
 */
class H5LessonBean: LessonBean()
