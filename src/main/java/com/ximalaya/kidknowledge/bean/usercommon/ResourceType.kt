/*
 * Closed set of resource kinds, each carrying an integer code. getResourceTypeBy maps a code back
 * to its kind and returns null for any unknown code.
 */
package com.ximalaya.kidknowledge.bean.usercommon

sealed class ResourceType private constructor(val value: Int) {
    object Course : ResourceType(1)
    object Book : ResourceType(2)

    companion object {
        fun getResourceTypeBy(value: Int) = when (value) {
            Course.value -> Course
            Book.value -> Book
            else -> null
        }
    }
}
