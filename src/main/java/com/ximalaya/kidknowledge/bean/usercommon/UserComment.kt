/*
 * Models a top-level comment on a resource and bundles the network calls that post, list and parse
 * such comments. Server responses arrive as JsonObject, and createUserCommentBy turns each comment
 * object into a UserComment; commit and getComments use it after checking the ret code. Instances
 * travel through a Parcel, where writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException

import io.reactivex.Single

import java.io.IOException

class UserComment : Comment, Parcelable {

    val likeInfo: LikeInfo?

    var homepageH5Url: String? = null

    var replys: List<SubCommon>?

    var replyCount: Int?

    constructor(id: Long, from: User, description: String?, replyTime: String?, isLiked: Boolean?, canDelete: Boolean?,
                likeInfo: LikeInfo?, replys: List<SubCommon>?, replyCount: Int?)
            : super(id, from, description, replyTime, isLiked, canDelete) {
        this.likeInfo = likeInfo
        this.replyCount = replyCount
        this.replys = replys
        // Taken from the author User, not from the comment JSON.
        this.homepageH5Url = from.homepageH5Url
    }

    /**
     * Runs after super(parcel) has read the Comment fields, then reads likeInfo, replys and
     * replyCount in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        likeInfo = parcel.readParcelable(LikeInfo::class.java.classLoader)
        replys = parcel.createTypedArrayList(SubCommon.CREATOR)
        // writeValue and readValue let a null replyCount come back as null; the safe cast gives
        // null for anything that is not an Int.
        replyCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }


    companion object CREATOR : Parcelable.Creator<UserComment> {
        override fun createFromParcel(parcel: Parcel): UserComment {
            return UserComment(parcel)
        }

        override fun newArray(size: Int): Array<UserComment?> {
            return arrayOfNulls(size)
        }

        const val TYPE_COMMENT = 2

        /**
         * Posts content on a resource, or a reply when replyId is given, and parses the returned
         * comment.
         */
        fun commit(resourceId: Long, sourceType: ResourceType, content: String, replyId: Long? = null): Single<out UserComment?> {
            return QxtRetrofitManager.instance
                    .serverApi.addComment(sourceType.value, resourceId, content, replyId)
                    .map {
                        // A missing ret becomes an IOException; a nonzero ret becomes a
                        // ServerErrorWrapperException carrying the server msg and its mapped
                        // error.
                        val ret = it.get("ret")?.asInt
                        when (ret) {
                            0 -> {
                                val data = it.get("data")?.asJsonObject
                                // Yields null when data is absent or lacks commentId or user.
                                data?.let {
                                    createUserCommentBy(it)
                                }
                            }
                            null -> throw IOException("服务器异常")
                            else -> {
                                throw ServerErrorWrapperException(ret, it.get("msg")?.asString, ServerErrorCode.getErrorByCode(ret))
                            }
                        }
                    }
        }

        fun getComments(type: ResourceType, resourceId: Long, page: Int, pageSize: Int): Single<MutableList<UserComment>?> {
            return QxtRetrofitManager.instance
                    .serverApi.listComments(type.value, resourceId, page, pageSize)
                    .map {
                        // Unlike commit, ret is read with an elvis throw, so the non-zero check
                        // below only sees real codes.
                        val ret = it.get("ret")?.asInt ?: throw IOException("网络请求失败")
                        if (ret != 0) throw ServerErrorWrapperException(ret, it.get("msg")?.asString, ServerErrorCode.getErrorByCode(ret))
                        // Entries that are not objects, or that createUserCommentBy rejects, are
                        // dropped; a missing data or dataList gives null rather than an empty
                        // list.
                        it.get("data")?.asJsonObject?.get("dataList")?.asJsonArray?.mapNotNull {
                            it.asJsonObject?.let { createUserCommentBy(it) }
                        }?.toMutableList() ?: null
                    }
        }

        /**
         * Same request as getComments but returns the raw response with no ret check, leaving
         * parsing to the caller.
         */
        fun getCommentsData(type: ResourceType, resourceId: Long, page: Int, pageSize: Int): Single<JsonObject> {
            return QxtRetrofitManager.instance
                    .serverApi.listComments(type.value, resourceId, page, pageSize)
        }

        /**
         * Only commentId and a parsable user are required; every other field may be null. For
         * example, {"commentId":5,"user":{...}} yields a comment with null text, time and replys.
         */
        fun createUserCommentBy(jsonObject: JsonObject): UserComment? {
            val commentId = jsonObject.get("commentId")?.asLong
            val content = jsonObject.get("content")?.asString
            val createTime = jsonObject.get("createTime")?.asString
            val likeInfo = LikeInfo.createLikeInfoBy(jsonObject)
            val likeRel = jsonObject.get("likeRel")?.asBoolean
            val isCanDelete = jsonObject.get("isCanDelete")?.asBoolean
            val replyCount = jsonObject.get("replyCount")?.asInt
            val user = jsonObject.get("user")?.asJsonObject?.let { User.createUserBy(it) }
            val replyComments = jsonObject.get("replys")?.asJsonArray?.mapNotNull {
                SubCommon.createSubUserCommenBy(it.asJsonObject)
            }

            if (commentId == null || user == null) return null
            return UserComment(
                    id = commentId,
                    from = user,
                    description = content,
                    replyTime = createTime,
                    isLiked = likeRel,
                    canDelete = isCanDelete,
                    likeInfo = likeInfo,
                    replys = replyComments,
                    replyCount = replyCount)
        }
    }

    /**
     * Resolves true only when the server ret is 0; network failures reach the subscriber as
     * errors.
     */
    fun like(): Single<Boolean> {
        return QxtRetrofitManager.instance.serverApi.likeItemWithDate(id.toString(), 2, 0, 0).map {
            it.ret == 0
        }
    }

    fun unlike(): Single<Boolean> {
        // flatMap with Single.just gives the same result as map in like.
        return QxtRetrofitManager.instance.serverApi.cancelLike(id.toString(), 2, 0, 0).flatMap {
            Single.just(it.ret == 0)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parent fields first, then the order the Parcel constructor reads.
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(likeInfo, flags)
        parcel.writeTypedList(replys)
        parcel.writeValue(replyCount)
    }

    override fun describeContents(): Int {
        return 0
    }
}
