package com.ximalaya.kidknowledge.pages.discover.inner.kt

/**
 * Carries no data; it stands in the list where the inner courses would be when there are none.
 */
class CourseShareView
