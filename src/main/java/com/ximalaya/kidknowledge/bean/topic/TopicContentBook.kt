/*
 * A book entry in a topic that adds duration, play count and a code and message pair to the shared
 * content fields.
 */
package com.ximalaya.kidknowledge.bean.topic

class TopicContentBook(val duration: Int, val playCount: Long,
                       name: String, coverUrl: String, description: String,
                       lecturer: String, progress: Double, id: Long, isSubscribe: Boolean?,
                       val code: Int, val msg: String)
    : TopicContentBaseItem(name, coverUrl, description, lecturer, progress, id, isSubscribe)
