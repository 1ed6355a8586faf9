/*
 * A topic list entry that names a group with its id and source count.
 */
package com.ximalaya.kidknowledge.bean.topic

class TopicGroup(val id: Long, val sourceCount: Int, val name: String) : TopicListItem()
