/*
 * Adds lecturer and progress to the base topic entry and passes the other fields up unchanged.
 */
package com.ximalaya.kidknowledge.bean.topic

open class TopicContentBaseItem(name: String, coverUrl: String, description: String,
                                val lecturer: String, val progress: Double, id: Long, isSubscribe: Boolean?)
    : TopicBaseItem(id, name, coverUrl, description, isSubscribe)
