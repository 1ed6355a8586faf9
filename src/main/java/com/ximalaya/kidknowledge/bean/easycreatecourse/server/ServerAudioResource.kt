/*
 * Describes one audio item of a course, with its order rank, an optional duration and an optional
 * courseware item id.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse.server

class ServerAudioResource(val courseId: Long,   //课程id
                          val itemType: Int,    //媒体类型
                          val itemUrl: String,     //资源地址
                          val duration: Int?,
                          val rank: Long,
                          val coursewareItemId: Long?)
