/*
 * Carries no data; only its type marks it among TopicListItem entries.
 */
package com.ximalaya.kidknowledge.bean.topic

class TopicEnd : TopicListItem()
