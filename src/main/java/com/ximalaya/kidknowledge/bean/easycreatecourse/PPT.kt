/*
 * Holds the pages of one courseware slide deck as an ordered list of picture resources, plus an
 * optional timeline linking audio positions to pages. requestPPT builds an instance from the
 * server's courseware-items response: it turns "coursewareItems" into ImgResource pages and
 * "items" into ReactRelationShip entries, then attaches the timeline after construction. Callers
 * can later append or remove pictures. Each change replaces imgResources with a new list, and the
 * derived id, URL and count properties are recomputed from that list on every read.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import io.reactivex.Single
import java.io.Serializable

class PPT(
    val name: String?,
    val iconUrl: String?,
    var imgResources: List<ImgResource>
) {

    val pageCount: Int
        get() = imgResources.size

    /**
     * Ids come out in the current list order, so index i here matches index i of imgSrcs.
     */
    val allPictureIds: Array<Long>
        get() {
            return imgResources.map {
                it.id
            }.toTypedArray()
        }

    /**
     * These are the original-image URLs, not the thumbnails.
     */
    val imgSrcs: Array<String>
        get() {
            return imgResources.map {
                it.src
            }.toTypedArray()
        }

    /**
     * Only requestPPT fills this in; decks built any other way keep null until a caller sets it.
     */
    var reactRelationShipList: List<ReactRelationShip>? = null

    fun isEmpty(): Boolean {
        return imgResources.isEmpty()
    }

    /**
     * Appends the pictures after the existing ones in the order given, without checking for ids
     * already present.
     */
    fun addMorePictures(addedSource: Array<ImgResource>) {
        imgResources = (imgResources + addedSource).toList()
    }

    /**
     * Only the map's keys are read and its values are ignored. Every picture whose id is a key is
     * dropped, so an empty map leaves the list unchanged.
     */
    fun deletePictures(oldImgResources: Map<Long, ImgResource>) {
        imgResources = imgResources.filter {
            oldImgResources.containsKey(it.id).not()
        }
    }

    /**
     * 原始资源类
     */
    class ImgResource(
        /**
         * 小图地址
         */
        val thumbSrc: String,
        /**
         * 原图地址
         */
        val src: String,
        /**
         * 图片ID
         */
        var id: Long,
        /**
         * rank顺序值
         */
        val rank: Long?
    ) : Serializable

    /**
     * PPT 时间轴 - 来自服务器
     */
    class ReactRelationShip(
        /**
         * 时间轴内资源ID
         */
        val resourceID: Long,
        /**
         * 对应的PPT条目ID
         */
        val pptItemID: Long,
        /**
         * 开始时间
         */
        val startAt: Long?,
        /**
         * 结束时间
         */
        val endAt: Long?
    )

    companion object {
        fun requestPPT(coursewareId: Long, isAsc: Boolean = true): Single<PPT> {
            // The sort flag is sent as 1 for ascending and 0 otherwise.
            return QxtRetrofitManager.instance.getApiService().listCoursewareItems(coursewareId, if (isAsc) 1 else 0)
                .map { resultObject: JsonObject ->
                    val ret = resultObject["ret"]?.asInt
                    val data = resultObject["data"]?.asJsonObject
                    // A missing "ret" reads as null and fails this check too, so only an explicit
                    // 0 with a "data" object counts as success. A throw inside map reaches
                    // subscribers as the Single's error.
                    if (ret != 0 || data == null) {
                        val msg = resultObject["msg"]?.asString ?: "服务器异常"
                        throw IllegalArgumentException(msg)
                    } else {
                        val coursewareItems = data["coursewareItems"]?.asJsonArray
                        val items = data["items"]?.asJsonArray
                        val imgResources = mutableListOf<ImgResource>()
                        val reactRelationShipList = mutableListOf<ReactRelationShip>()

                        // A missing array is treated as empty, which yields a deck with no pages
                        // instead of an error.
                        val coursewareItemsLength = coursewareItems?.size() ?: 0
                        for (index in 0 until coursewareItemsLength) {
                            val coursewareItemsObject = coursewareItems?.get(index)?.asJsonObject
                            val itemId = coursewareItemsObject?.get("itemId")?.asLong
                            // The thumbnail address is read from "bigCover".
                            val thumbUrl = coursewareItemsObject?.get("bigCover")?.asString
                            val originUrl = coursewareItemsObject?.get("url")?.asString
                            val rank = coursewareItemsObject?.get("rank")?.asLong

                            // The first item lacking an id or either URL ends the loop, so it and
                            // every item after it are left out, while "rank" may be absent.
                            if (itemId == null || thumbUrl == null || originUrl == null) {
                                break
                            }
                            imgResources.add(
                                ImgResource(
                                    thumbUrl, originUrl, itemId, rank
                                )
                            )
                        }

                        val itemLength = items?.size() ?: 0
                        for (index in 0 until itemLength) {
                            val itemsObject = items?.get(index)?.asJsonObject
                            val rank = itemsObject?.get("rank")?.asLong
                            val pptItemID = itemsObject?.get("coursewareItemId")?.asLong
                            val start = itemsObject?.get("start")?.asLong
                            val end = itemsObject?.get("end")?.asLong

                            // Unlike the page loop, an incomplete timeline entry is only skipped,
                            // and later entries are still read.
                            if (rank == null || pptItemID == null) {
                                continue
                            }
                            reactRelationShipList.add(
                                ReactRelationShip(
                                    resourceID = rank, pptItemID = pptItemID,
                                    startAt = start, endAt = end
                                )
                            )
                        }

                        // The response carries no deck name or icon, so both stay null.
                        val ppt = PPT(
                            name = null,
                            iconUrl = null,
                            imgResources = imgResources.toList()
                        )
                        ppt.reactRelationShipList = reactRelationShipList
                        ppt
                    }
                }
        }
    }
}
