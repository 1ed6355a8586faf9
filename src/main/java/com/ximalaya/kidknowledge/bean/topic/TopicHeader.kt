/*
 * Fetches a topic's header, its groups and a paged list of its items, turns each JSON reply into
 * topic beans, and toggles the topic's subscription. Every reply goes through parseJsonRet first,
 * so a non-zero ret becomes an error on the stream before any data field is read. The companion
 * functions need only a topic id and build new objects, while subsucribe uses an existing header's
 * id. requestTopicList also writes the reported total into a caller-supplied ObservableInt while
 * parsing a page.
 */
package com.ximalaya.kidknowledge.bean.topic

import androidx.databinding.ObservableInt
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import io.reactivex.Observable
import io.reactivex.Single

class TopicHeader(
        id: Long,
        name: String,
        coverUrl: String,
        description: String,
        isSubscribe: Boolean
) : TopicBaseItem(id, name, coverUrl, description, isSubscribe) {
    companion object {
        /**
         * Passed as the list type to the detail and item-list requests; public, unlike the item
         * type codes below.
         */
        const val STUDY_LIST_TYPE_TOPIC = 13
        /**
         * Values of an item's "type" field; requestTopicList skips any other value.
         */
        private const val STUDY_LIST_TYPE_TOPIC_ITEM_TYPE_COURSE = 1
        private const val STUDY_LIST_TYPE_TOPIC_ITEM_TYPE_BOOK = 2

        /**
         * The id passed in is reused rather than read back from the reply. If title, intro,
         * rectCover or subRel is missing, the mapping throws, so the stream errors instead of
         * emitting a partial header.
         */
        fun requestTopicHeader(id: Long): Observable<TopicHeader> {
            return QxtRetrofitManager.getInstance()
                    .getServerApi()
                    .getStudyListDetail(id, STUDY_LIST_TYPE_TOPIC)
                    .map { jsonObject: JsonObject ->
                        parseJsonRet(jsonObject)

                        // Only reached when ret is 0.
                        val dataJsonObject = jsonObject["data"].asJsonObject
                        val title = dataJsonObject["title"].asString
                        val intro = dataJsonObject["intro"].asString
                        val rectCover = dataJsonObject["rectCover"].asString
                        val isSubscribe = dataJsonObject["subRel"].asBoolean

                        TopicHeader(id, title, rectCover, intro, isSubscribe)
                    }
        }

        /**
         * Keeps the groups in server order. An entry lacking title, sourceCount or id is dropped
         * and the rest are kept. A bad ret or a missing data array still fails the whole stream.
         */
        fun requestGroup(id: Long): Observable<List<TopicGroup>> {
            return QxtRetrofitManager.getInstance()
                    .getServerApi()
                    .listStudyListGroups(id)
                    .map { jsonObject: JsonObject ->
                        parseJsonRet(jsonObject)

                        val dataJsonArray = jsonObject["data"].asJsonArray
                        val topicGroupList = mutableListOf<TopicGroup>()

                        dataJsonArray.forEach { innerElement: JsonElement ->
                            try {
                                val innerJsonObject = innerElement.asJsonObject

                                val groupTitle = innerJsonObject["title"].asString
                                val sourceCount = innerJsonObject["sourceCount"].asInt
                                val groupId = innerJsonObject["id"].asLong

                                topicGroupList += TopicGroup(groupId, sourceCount, groupTitle)
                            } catch (exception: Exception) {
                                // Entries that fail to parse are skipped
                            }
                        }

                        topicGroupList
                    }
        }

        /**
         * Fetches one page of items, forwarding pageNum and pageSize unchanged. totalCount is set
         * before the items are parsed, so a page that later fails still leaves the new total in
         * place. Unlike requestGroup, this has no per-entry catch: one malformed course or book
         * fails the whole page.
         */
        fun requestTopicList(id: Long, pageNum: Int, pageSize: Int, totalCount: ObservableInt): Observable<List<TopicBaseItem>> {
            return QxtRetrofitManager.getInstance()
                    .getServerApi()
                    .listStudyListItems(id, pageNum, pageSize, STUDY_LIST_TYPE_TOPIC)
                    .map { jsonObject: JsonObject ->
                        parseJsonRet(jsonObject)

                        val dataJsonObject = jsonObject["data"].asJsonObject
                        totalCount.set(dataJsonObject["totalCount"].asInt)

                        val dataJsonArray = dataJsonObject["dataList"].asJsonArray

                        val topicItemList = mutableListOf<TopicBaseItem>()
                        dataJsonArray.forEach { innerElement: JsonElement ->
                            val innerJsonObject = innerElement.asJsonObject

                            val type = innerJsonObject["type"].asInt
                            // Types other than 1 (course) and 2 (book) match no branch and are
                            // left out silently, so the list can be shorter than the page.
                            when (type) {
                                STUDY_LIST_TYPE_TOPIC_ITEM_TYPE_COURSE -> {
                                    val course = innerJsonObject["item"].asJsonObject

                                    val courseId = course["courseId"].asLong
                                    val title = course["title"].asString
                                    val subTitle = course["subTitle"].asString
                                    val bigCover = course["bigCover"].asString
                                    val progress = course["progress"].asDouble
                                    val creatorName = course["lecturer"].asString
                                    val creatorDescription = course["lecturerIntro"].asString
                                    val total = course["totalCount"].asInt
                                    val currentPlayItem = course["updateCount"].asInt
                                    val mediaTypeValue = course["mediaType"].asInt

                                    // Both kinds require authInfo; its authCode and authMsg fill
                                    // the bean's auth and banned-reason arguments.
                                    val authInfo = course["authInfo"].asJsonObject
                                    val auth = authInfo["authCode"].asInt
                                    val bannedReason = authInfo["authMsg"].asString

                                    // playCount is the only optional field: when it is absent, the
                                    // item gets 0L.
                                    val playCount = course["playCount"]?.asLong ?: 0L

                                    // Arguments are positional, so their order here must follow
                                    // the constructor, not the order of the reads above.
                                    val courseContent = TopicContentCourse(creatorDescription, total, currentPlayItem, playCount, // playCount
                                                                           title, bigCover, subTitle, creatorName,
                                                                           progress, courseId, null, mediaTypeValue,
                                                                           auth, bannedReason
                                    )
                                    // Set after construction, and only for courses; books get
                                    // neither bizType nor rectCover.
                                    courseContent.bizType = course["bizType"].asInt
                                    courseContent.rectCover = course["rectCover"].asString

                                    topicItemList += courseContent
                                }
                                STUDY_LIST_TYPE_TOPIC_ITEM_TYPE_BOOK -> {
                                    val book = innerJsonObject["item"].asJsonObject
                                    val bookId = book["bookId"].asLong

                                    val bookName = book["title"].asString
                                    val subhead = book["subTitle"].asString
                                    val bigCover = book["bigCover"].asString
                                    val progress = book["progress"].asDouble
                                    val creatorName = book["lecturer"].asString
                                    val durationInMin = book["duration"].asInt

                                    val authInfo = book["authInfo"].asJsonObject
                                    val auth = authInfo["authCode"].asInt
                                    val bannedReason = authInfo["authMsg"].asString

                                    val playCount = book["playCount"]?.asLong ?: 0L

                                    val bookContent = TopicContentBook(durationInMin, playCount, // playCount
                                                                       bookName, bigCover, subhead,
                                                                       creatorName, progress, bookId, null,
                                                                       auth, bannedReason
                                    )

                                    topicItemList += bookContent
                                }
                            }
                        }

                        topicItemList
                    }
        }

        /**
         * ret 0 returns normally and any other value throws. A code known to ServerErrorCode is
         * wrapped in ServerErrorWrapperException together with msg, which is null when absent. Any
         * other code becomes an IllegalArgumentException carrying msg. Thrown inside a map, either
         * exception reaches subscribers as onError.
         */
        fun parseJsonRet(jsonObject: JsonObject) {
            val ret = jsonObject["ret"].asInt
            if (ret != 0) {
                val errCode = ServerErrorCode.getErrorByCode(ret)
                if (errCode != null) {
                    val msg = jsonObject["msg"]?.asString
                    throw ServerErrorWrapperException(ret, msg, errCode)
                } else {
                    throw IllegalArgumentException(jsonObject["msg"].asString)
                }
            }
        }
    }

    /**
     * Calls add or cancel depending on subscribe, passing the fixed 4 to both. It emits a bare Any
     * once ret checks out and does not change this header's isSubscribe.
     */
    fun subsucribe(subscribe: Boolean): Single<Any> {
        return if (subscribe) {
            QxtRetrofitManager.getInstance().getServerApi().addSubJson(id, 4).map {
                parseJsonRet(it)
                Any()
            }
        } else {
            QxtRetrofitManager.getInstance().getServerApi().cancelSubJson(id, 4).map {
                parseJsonRet(it)
                Any()
            }
        }
    }
}
