/*
 * Fetches one page of topics for a banner and turns the raw JSON reply into Topic items plus the
 * server's total count. A nonzero "ret" becomes a thrown exception, which the Observable delivers
 * as an error. A zero "ret" yields a Pair of totalCount and the parsed list.
 */
package com.ximalaya.kidknowledge.bean.topic

import android.util.Log
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import io.reactivex.Observable

class Topic(val id: Long, val coverUrl: String, val name: String) : TopicListItem() {

    companion object {

        val TAG = Topic::class.java.simpleName

        /**
         * bannerId and index go straight to listTopicData, and each response maps to either one
         * Pair or one error.
         */
        fun requestTopicList(bannerId: Int, index: Int, pullFromCache: Boolean = false): io.reactivex.Observable<Pair<Int, MutableList<TopicListItem>>> {
            return QxtRetrofitManager.getInstance().getApiService()
                    .listTopicData(bannerId, index)
                    .map { responseWrapper ->
                        val json = responseWrapper.typedValue
                        // If the body or its "ret" field is null, control falls through to the
                        // IllegalStateException at the end.
                        if (json != null) {
                            val retElement = json.get("ret")
                            if(retElement != null) {
                                val retCode = retElement.asInt
                                if (retCode != 0) {
                                    // Known server codes keep their error type, others only carry the message
                                    val errorByCode = ServerErrorCode.getErrorByCode(retCode)
                                    throw if (errorByCode != null) {
                                        ServerErrorWrapperException(retCode, json.get("msg")?.asString, errorByCode)
                                    } else {
                                        IllegalArgumentException(json.get("msg").asString)
                                    }
                                } else {
                                    // The data, totalCount and dataList fields are required here:
                                    // a missing one throws inside map and ends the stream with
                                    // that error.
                                    val dataJsonObj = json.get("data").asJsonObject
                                    val totalCount = dataJsonObj.get("totalCount").asInt
                                    val listArray = dataJsonObj.get("dataList").asJsonArray
                                    val list = ArrayList<TopicListItem>()
                                    // Each entry is parsed on its own, so one bad entry does not
                                    // fail the whole page.
                                    listArray.forEach {
                                        try {
                                            val childJsonObj = it.asJsonObject
                                            val id = childJsonObj.get("listId").asLong
                                            val name = childJsonObj.get("title").asString
                                            val coverUrl = childJsonObj.get("rectCover").asString
                                            list.add(Topic(id, coverUrl, name))
                                        } catch (e: Exception) {
                                            Log.e(TAG, Log.getStackTraceString(e))
                                        }
                                    }
                                    // totalCount is the server's value, not list.size, so it can
                                    // differ from the number of Topics returned.
                                    return@map Pair(totalCount, list)
                                }
                            }
                        }
                        // Reached only when the body or its ret field is null.
                        throw IllegalStateException("/api/discover/v1/listTopicData response none json")
                    }
        }

    }
}
