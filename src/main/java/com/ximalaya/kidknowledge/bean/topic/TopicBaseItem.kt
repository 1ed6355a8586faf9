/*
 * Base topic entry with a subscribe flag that stays mutable and may be null.
 */
package com.ximalaya.kidknowledge.bean.topic

open class TopicBaseItem(val id: Long, val name: String, val coverUrl: String,
                         val description: String, var isSubscribe: Boolean?) : TopicListItem()
