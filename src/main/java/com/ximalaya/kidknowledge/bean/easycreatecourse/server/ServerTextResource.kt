/*
 * Describes a course's text item, with its itemSpec, rank and optional courseware item id.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse.server

class ServerTextResource(val courseId: Long, val itemType: Int, val itemSpec: String, val rank: Long, val coursewareItemId: Long?)
