/*
 * A course entry in a topic that adds a lecturer intro, total and update counts, play count, media
 * type and a code and message pair.
 */
package com.ximalaya.kidknowledge.bean.topic

class TopicContentCourse(val lecturerIntro: String, val totalCount: Int,
                         val updateCount: Int, val playCount: Long,
                         name: String, coverUrl: String, description: String,
                         lecturer: String, progress: Double, id: Long, isSubscribe: Boolean?,
                         val mediaType: Int, val code: Int, val msg: String)
    : TopicContentBaseItem(name, coverUrl, description, lecturer, progress, id, isSubscribe) {

    /**
     * rectCover and bizType sit outside the constructor and are set after creation; bizType starts
     * at 0.
     */
    var rectCover: String? = null
    var bizType: Int? = 0

}
