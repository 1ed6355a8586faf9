/*
 * Describes a course's image item, with its rank, height and width.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse.server

class ServerImageResource(val courseId: Long, val itemType: Int, val itemUrl: String, val rank: Long, val coursewareItemId: Long?, val height: Int, val width: Int)
