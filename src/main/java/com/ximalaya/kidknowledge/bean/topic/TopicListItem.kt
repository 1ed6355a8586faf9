/*
 * Declares an empty open class with no members of its own.
 */
package com.ximalaya.kidknowledge.bean.topic

open class TopicListItem
