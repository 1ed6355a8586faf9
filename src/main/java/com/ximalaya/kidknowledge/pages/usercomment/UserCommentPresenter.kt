/*
 * Drives a comment detail page: it loads one comment together with the first page of its replies,
 * pages through further replies, and sends like, delete and reply requests, passing each outcome
 * to the view. Every request runs on the IO scheduler and delivers its result on the Android main
 * thread. Parsed data lives in model, and this class keeps its own paging state in hasMore, offset
 * and totalCount. loadComments sets offset and totalCount; if loadMoreReplies runs first, it
 * starts from offset 0 and, with no known total, ends paging after one page.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.view.View
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.usercommon.SubCommon
import com.ximalaya.kidknowledge.bean.usercommon.User
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class UserCommentPresenter(
        view: UserCommentContract.CommentView,
        resourceType: Int,
        resourceId: Long,
        detailId: Long) : UserCommentContract.CommentPresenter {
    /**
     * Null means paging is not yet known; hasMore() then reports true.
     */
    private var hasMore: Boolean? = null
    /**
     * Count of replies already requested. It stays null until the first page reports a size, and
     * loadMoreReplies only advances a non-null value.
     */
    private var offset: Int? = null
    private var totalCount: Int? = null
    var view: UserCommentContract.CommentView = view
    var model: UserCommentPage = UserCommentPage()
    private var resourceType = resourceType
    private var resourceId = resourceId
    private var detailId = detailId

    /**
     * 获取评论详情
     */
    override fun loadComments() {
        // zip emits only when both requests succeed, and either request failing goes to the error
        // handler. The success handler reads the detail and reply list from model, not from the
        // zipped value.
        Observable.zip(model.fetchCommentDetail(resourceType, resourceId, detailId),
                model.fetchReplyListPage(resourceType, resourceId, detailId, 0, PAGE_SIZE),
                BiFunction<JsonObject, JsonObject, Any> { detailJson, firstPageJson ->
                    val detailResult = model.parseCommentDetail(detailJson)
                    // The parse result is ignored, so only the detail's code decides whether the
                    // whole load succeeds.
                    model.parseReplyList(firstPageJson)
                    val code = detailResult.first
                    if (code != null && code == 0) {
                        // success
                        return@BiFunction Any()
                    } else {
                        // detail error
                        val error = ServerErrorCode.getErrorByCode(code ?: -1)
                        // A code with no known mapping throws a plain exception, which gives no
                        // wrapper error code and so leads to the retry branch below.
                        if (error != null) {
                            throw ServerErrorWrapperException(error.code, detailResult.second, error)
                        } else {
                            throw IllegalArgumentException()
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val detail = model.commentDetail
                    val replies = model.replyList
                    // 判断是否有更多的数据
                    val size = replies?.dataList?.size
                    // For example, a first page of 7 replies sets offset 7 and hasMore false, and
                    // a full page of 10 sets offset 10.
                    if (size != null) {
                        if (size < PAGE_SIZE) {
                            hasMore = false
                            offset = size
                        } else {
                            offset = PAGE_SIZE
                        }
                    }
                    val totalCount = replies?.totalCount
                    // When the server sends a total, it overrides the hasMore set above. For
                    // example, a total of 25 gives hasMore true, and a total of 7 gives hasMore
                    // false.
                    if (totalCount != null) {
                        this.totalCount = totalCount
                        hasMore = totalCount > PAGE_SIZE
                        view.setLoadMoreEnabled(hasMore)
                    }
                    view.showDetail(detail, replies)
                    LogUtils.debug(TAG, "receive common detail and replys")
                }) {
                    it.printStackTrace()
                    val errorCode = (it as? ServerErrorWrapperException)?.errorCode
                    // Server code -2801 shows a message and closes the page. Any other failure
                    // shows an error view whose click shows loading and calls loadComments again.
                    if (errorCode != null && errorCode.code == -2801) {
                        // 评论不存在
                        view.showError(errorCode.description ?: "评论不存在")
                        view.closePage()
                    } else {
                        view.showError(10, -1, "", View.OnClickListener {
                            view.showLoading()
                            loadComments()
                        })
                    }
                }
    }

    /**
     * 设置点赞状态
     */
    override fun likeComment(commentId: Long, like: Boolean) {
        val detail = model.commentDetail
        // The cached like state changes before the request is sent and is not restored if the
        // request fails.
        detail?.likeRel = like
        if (like) {
            val api = QxtRetrofitManager.getInstance().serverApi
            api.likeItemWithDate(commentId.toString(), 2, 0, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success the view is told to refresh, and on failure to stop
                        // refreshing.
                        view.setRefreshing(true)
                    }) {
                        it.printStackTrace()
                        view.setRefreshing(false)
                    }
        } else {
            val api = QxtRetrofitManager.getInstance().serverApi
            api.cancelLike(commentId.toString(), 2, 0, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success the empty view is shown, and on failure it is hidden.
                        view.setEmptyVisible(true)
                    }) {
                        it.printStackTrace()
                        view.setEmptyVisible(false)
                    }
        }
    }

    /**
     * 删除评论回复
     */
    override fun deleteComment(commentId: Long) {
        val api = QxtRetrofitManager.getInstance().serverApi
        api.deleteComment(resourceType, resourceId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    val success = model.isSuccess(t)
                    // The view hears the result before the model drops the reply, and on failure
                    // the model is left unchanged.
                    view.showDeleteResult(success, commentId)
                    if (success) {
                        model.removeReply(commentId)
                    }
                }) {
                    it.printStackTrace()
                    view.showDeleteResult(false, commentId)
                }
    }


    override fun sendReply(text: CharSequence, parentCommentId: Long) {
        val api = QxtRetrofitManager.getInstance().serverApi
        api.addComment(resourceType, resourceId, text.toString(), parentCommentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Loading is hidden on both success and failure, before the result is looked
                    // at.
                    view.hideLoading()
                    val result = model.parseReplyComment(it)
                    val code = result.first
                    val errorMessage = result.second
                    val comment = result.third
                    // Success needs code 0 and a parsed comment. The new reply goes to the end of
                    // the cached list, and the total is increased so that getCommentCount and
                    // getSubComments match what is on screen.
                    if (code != null && code == 0 && comment != null) {
                        // reply success
                        val replyList = model.replyList
                        replyList?.dataList?.add(comment)
                        val totalCount = replyList?.totalCount
                        if (replyList != null && totalCount != null) {
                            replyList.totalCount = totalCount + 1
                        }
                        view.addReply(comment)
                    } else {
                        // reply error
                        if (errorMessage != null) {
                            // When the reply fails, the typed text is handed back to the view with
                            // the server's message. If there is no message, nothing is shown.
                            view.showReplyHint(text, errorMessage)
                        }
                    }
                }) {
                    view.hideLoading()
                    it.printStackTrace()
                    view.showNetworkError()
                }
    }

    override fun loadMoreReplies() {
        // Asks for the next page starting at the current offset. Offset and hasMore change only
        // after a successful response.
        model.fetchReplyListPage(resourceType, resourceId, detailId, (offset ?: 0), PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val result = model.parseReplyList(it)
                    val code = result.first
                    if (code != null && code == 0) {
                        // This local copy shadows the field, and the field is written only in the
                        // branches below.
                        var offset = offset
                        offset = if (offset != null) {
                            offset + PAGE_SIZE
                        } else {
                            null
                        }
                        if (offset != null) {
                            // Worked example with a total of 25: offset 10 becomes 20 and hasMore
                            // is true. Offset 20 then becomes 30, which is at least 25, so offset
                            // is clamped to 25 and hasMore becomes false. With no known total, any
                            // offset stops paging and offset becomes null.
                            if (offset >= (totalCount ?: 0)) {
                                // 已经显示完全部
                                hasMore = false
                                this.offset = totalCount
                            } else {
                                hasMore = true
                                this.offset = offset
                            }
                        }
                        // The page is passed to the view as-is, and nothing here adds it to
                        // model.replyList.
                        view.showReplies(result.third)
                        view.setLoadMoreEnabled(hasMore)
                    } else {
                        val errorMessage = result.second
                        if (errorMessage != null) {
                            view.showError(errorMessage)
                        }
                    }
                }) {
                    it.printStackTrace()
                    view.showNetworkError()
                }
    }

    override fun getReplyTarget(): ReplyTarget {
        // Both fields are null until the detail has loaded.
        return ReplyTarget(model.commentDetail?.commentId, model.commentDetail?.user?.name)
    }

    override fun hasMore(): Boolean {
        // An unknown state counts as more, so load-more stays possible before the first page
        // arrives.
        return hasMore ?: true
    }

    /**
     * Returns a new list, empty when no detail or like users are loaded, so callers can change it
     * without touching the model.
     */
    override fun getLikeUsers(): ArrayList<User> {
        val result = ArrayList<User>()
        model.commentDetail?.likeUsers?.forEach {
            result.add(it)
        }
        return result
    }

    override fun getSubComments(): ArrayList<SubCommon> {
        val result = ArrayList<SubCommon>()
        // Converts each cached reply for display. A missing id becomes -1 and a missing user
        // becomes an empty placeholder User.
        model.replyList?.dataList?.forEach {
            result.add(SubCommon(
                    it.commentId ?: -1,
                    it.user ?: User("", -1, "", null),
                    it.content,
                    it.createTime.toString(),
                    it.likeRel,
                    it.isCanDelete,
                    it.parentUser,
                    it.parentCommentId))
        }
        return result
    }

    override fun getCommentCount(): Int {
        // Returns -1 when no reply list has loaded or the total is missing, not 0.
        return model.replyList?.totalCount ?: -1
    }

    /**
     * Returns null until the detail has loaded.
     */
    override fun getLikeState(): Boolean? {
        return model.commentDetail?.likeRel
    }

    companion object {
        private const val TAG = "UserCommentPresenter"
        /**
         * Used both as the request size for each page and as the step by which offset advances.
         */
        private const val PAGE_SIZE = 10
    }
}
