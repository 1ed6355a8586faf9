/*
 * Empty marker type whose presence in the list shows the entrance row.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

class EasyCourseEntrance
