/*
 * Holds the state of one comment's detail screen: the parsed main comment and a growing list of
 * its replies. The fetch methods return the server API's raw JsonObject observables. Callers pass
 * those responses to the parse methods, which read "ret", "msg" and the "data" payload, store
 * results on the two fields, and return ret and msg so the caller can judge success.
 * parseReplyList appends every page after the first to replyList, so pages should be parsed in
 * offset order. removeReply edits the stored state in place after a delete.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.usercommon.ReplyComment
import com.ximalaya.kidknowledge.bean.usercommon.ReplyCommentList
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.bean.usercommon.UserCommentDetail
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import io.reactivex.Observable

/**
 * description ：用户评论详情页
 */

class UserCommentPage {

    /**
     * Set by parseCommentDetail and cleared by removeReply when the removed id matches this
     * comment's id.
     */
    var commentDetail: UserCommentDetail? = null
    /**
     * Created by the first parseReplyList call with that page's totalCount; later calls only
     * append to its dataList.
     */
    var replyList: ReplyCommentList? = null


    fun fetchCommentDetail(type: Int, objId: Long, commentId: Long): Observable<JsonObject> {
        return QxtRetrofitManager.getInstance().getServerApi().getCommentDetail(type, objId, commentId)
    }

    /**
     * offset and count go unchanged to listReplies, so paging is driven entirely by the caller.
     */
    fun fetchReplyListPage(
        type: Int, objId: Long, commentId: Long, offset: Int, count: Int
    ): Observable<JsonObject> {
        return QxtRetrofitManager.getInstance().getServerApi().listReplies(
            type, objId, commentId, offset, count
        )
    }

    /**
     * Every field is read with safe calls, so a missing key leaves that value null in
     * UserCommentDetail instead of failing. commentDetail is overwritten even when ret is not 0.
     */
    fun parseCommentDetail(jsonObject: JsonObject): Pair<Int?, String?> {
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString

        val data = jsonObject.get("data")?.asJsonObject

        val commentId = data?.get("commentId")?.asLong
        val content = data?.get("content")?.asString
        val createTime = data?.get("createTime")?.asLong
        val likeCount = data?.get("likedCount")?.asInt
        val user = data?.get("user")?.asJsonObject
        val author = parseUser(user)

        // This is the same homepageH5Url that parseUser already stores on author.
        val ava = data?.get("user")?.asJsonObject?.get("homepageH5Url")?.asString
        //点赞的小伙伴
        val likeUser = data?.get("likeUsers")?.asJsonArray
        val size = likeUser?.size()
        val friendLinks = arrayListOf<User>()
        // parseUser returns null only for a null object, so each element of the likeUsers array
        // adds one User to friendLinks.
        likeUser?.forEach {
            val json = it.asJsonObject
            val linkUser = parseUser(json)
            linkUser?.let {
                friendLinks.add(it)
            }
        }

        val likeRel = data?.get("likeRel")?.asBoolean
        val canDelete = data?.get("isCanDelete")?.asBoolean
        val replyCount = data?.get("replyCount")?.asInt

        this.commentDetail = UserCommentDetail(
            commentId,
            content,
            createTime,
            likeCount,
            friendLinks,
            likeRel,
            canDelete,
            replyCount,
            author,
            ava //hmUrl
        )
        return Pair(ret, msg)
    }

    /**
     * A missing nickname becomes "" and a missing uid becomes -1, while avatar and homepageH5Url
     * stay nullable.
     */
    private fun parseUser(jsonObject: JsonObject?): User? {
        if (jsonObject == null) return null
        val name = jsonObject.get("nickname")?.asString
        val uid = jsonObject.get("uid")?.asLong
        val avatar = jsonObject.get("avatar")?.asString
        val userHmUrl = jsonObject.get("homepageH5Url")?.asString

        return User(name ?: "", uid ?: -1, avatar, userHmUrl)
    }

    /**
     * Parses one page of replies. totalCount from this page is used only when replyList is first
     * created.
     */
    fun parseReplyList(jsonObject: JsonObject): Triple<Int?, String?, List<ReplyComment>> {
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString

        val data = jsonObject.get("data")?.asJsonObject
        val totalCount = data?.get("totalCount")?.asInt
        val dataList = data?.get("dataList")?.asJsonArray
        val replyComments = arrayListOf<ReplyComment>()

        dataList?.forEach { it1 ->
            val o = it1.asJsonObject
            val commentId = o.get("commentId")?.asLong
            val content = o.get("content")?.asString
            val createTime = o.get("createTime")?.asLong
            val likeRel = o.get("likeRel")?.asBoolean
            val canDelete = o.get("isCanDelete")?.asBoolean
            val parentCommentId = o.get("parentCommentId")?.asLong
            val parentUser = o.get("parentUser")?.asJsonObject
            val parentAuthor = parseUser(parentUser)
            val user = o.get("user")?.asJsonObject
            val author = parseUser(user)
            val replyComment = ReplyComment(
                commentId, content, createTime,
                likeRel, canDelete,
                parentAuthor, parentCommentId, author
            )
            replyComments.add(replyComment)
        }

        // Example: a first page of 20 replies creates replyList holding those 20; a second page of
        // 20 is appended, giving 40 items in dataList.
        if (this.replyList == null) {
            this.replyList = ReplyCommentList(totalCount, replyComments)
        } else {
            this.replyList!!.dataList!!.addAll(replyComments)
        }

        // The third value holds only this page's replies, not the accumulated list.
        return Triple(ret, msg, replyComments)
    }

    fun isSuccess(jsonObject: JsonObject?): Boolean {
        jsonObject?.let { json ->
            val ret = json.get("ret")?.asInt ?: -1
            return ret == 0
        }
        return false
    }

    fun parseReplyComment(jsonObject: JsonObject): Triple<Int?, String?, ReplyComment?> {
        val ret = jsonObject.get("ret")?.asInt
        val msg = jsonObject.get("msg")?.asString
        // Returns early with a null reply when ret is not 0 or "data" is absent, so the fields
        // below are read only from a success response. Unlike parseReplyList, this method does not
        // add the reply to replyList.
        if (ret != 0 || !jsonObject.has("data")) return Triple(ret, msg, null)

        val data = jsonObject.get("data")?.asJsonObject
        val commentId = data?.get("commentId")?.asLong
        val content = data?.get("content")?.asString
        val createTime = data?.get("createTime")?.asLong
        val likeRel = data?.get("likeRel")?.asBoolean
        val canDelete = data?.get("isCanDelete")?.asBoolean
        val parentCommentId = data?.get("parentCommentId")?.asLong
        val parentUser = data?.get("parentUser")?.asJsonObject
        val parentAuthor = parseUser(parentUser)
        val user = data?.get("user")?.asJsonObject
        val author = parseUser(user)

        val replyComment = ReplyComment(
            commentId,
            content,
            createTime,
            likeRel,
            canDelete,
            parentAuthor,
            parentCommentId,
            author
        )

        return Triple(ret, msg, replyComment)
    }

    /**
     * The id is first compared with the main comment's id. On a match, only commentDetail is
     * cleared and the reply list is left as it is. Otherwise, the first reply with that id is
     * removed through the iterator, which keeps the loop valid while the list changes.
     */
    fun removeReply(id: Long) {
        val commentId = commentDetail?.commentId
        if (commentId != null && commentId == id) {
            commentDetail = null
        } else {
            val iterator = replyList?.dataList?.iterator()
            iterator?.let {
                while (it.hasNext()) {
                    val next = it.next()
                    val cid = next.commentId
                    if (cid != null && cid == id) {
                        it.remove()

                        // Lowers the count by one, for example from 12 to 11. If totalCount is
                        // null, the reply is still removed but the count stays null.
                        val totalCount = replyList?.totalCount ?: return
                        replyList?.totalCount = totalCount - 1
                        return
                    }
                }
            }
        }
    }
}
