/*
 * Declares an empty internal class with no members, visible only within its module.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

internal class InnerCourseStub
