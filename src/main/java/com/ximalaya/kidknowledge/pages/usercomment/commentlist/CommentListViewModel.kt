/*
 * Pages through user comments for one bound resource and publishes the merged list and a view
 * state through LiveData. Each fetch runs the request on an IO thread, unwraps the ret/msg/data
 * JSON envelope in a map step, and handles the result on the main thread. bindResource must hold a
 * value before any fetch, or the fetch throws IllegalArgumentException. refresh resets paging and
 * replaces the list, loadMore advances a page and appends to it, and the public fetchComments
 * reloads page zero and reports success through a callback. A page shorter than pageSize sets
 * noMoreData, which stops the private fetch until refresh clears it.
 */
package com.ximalaya.kidknowledge.pages.usercomment.commentlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonArray
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.bean.usercommon.UserComment
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class CommentListViewModel : ViewModel() {

    companion object {
        const val INITIAL_PAGE = 0
        const val DEFAULT_PAGE_SIZE = 10
    }

    var onErrorCallback: (() -> Unit)? = null

    val state: MutableLiveData<ViewState> = MutableLiveData()
    val bindResource: MutableLiveData<ResourceKey> = MutableLiveData()
    /**
     * Zero-based page number; the request offset is always DEFAULT_PAGE_SIZE times this, so
     * pageIndex 3 sends offset 30 even if pageSize has been changed.
     */
    var pageIndex: Int = INITIAL_PAGE
    private var pageCount: Int = INITIAL_PAGE
    var pageSize: Int = DEFAULT_PAGE_SIZE
    var noMoreData = false
    /**
     * Written inside the map step, so it is set on the IO thread before the main-thread handlers
     * run.
     */
    var totalCount = 0
    val comments: MutableLiveData<MutableList<UserComment>?> = MutableLiveData()

    val commentTexts: MutableMap<Long, String> = mutableMapOf()

    val flag: MutableLiveData<Boolean> = MutableLiveData()

    // 偏移量按固定的每页 10 条计算
    private fun computeOffset() = DEFAULT_PAGE_SIZE * pageIndex

    /**
     * Resolved once on first access: null when the account service or its current account is
     * missing, and not updated after a later login.
     */
    val loginUserInfo: UserInfo? by lazy {
        val delegate = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?

        if (delegate != null) {
            val account = delegate.currentAccount
            if (account != null) {
                account.userInfo
            } else null
        } else null
    }

    class ResourceKey constructor(val resourceId: Long, val resourceType: ResourceType)

    fun hasMoreData(): Boolean {
        return !noMoreData
    }

    /**
     * The index is raised before the fetch so the offset points at the next page; the failure
     * callback lowers it again so a retry asks for the same page.
     */
    fun loadMore() {
        pageIndex++
        fetchComments(false) {
            pageIndex--
            this.onErrorCallback?.invoke()
        }
    }

    /**
     * Sets the list to an empty one before the request, so a failed refresh finds it empty and
     * shows Error.
     */
    fun refresh() {
        pageIndex = INITIAL_PAGE
        pageSize = DEFAULT_PAGE_SIZE
        noMoreData = false
        comments.value = mutableListOf()
        fetchComments(true)
    }

    /**
     * With clear true the fetched page replaces the list, otherwise it is appended.
     */
    private fun fetchComments(clear: Boolean, failedCallback: (() -> Unit)? = null) {
        if (noMoreData) {
            return
        }

        // Only the first page shows Loading, so paging further does not replace visible content.
        if (pageIndex == INITIAL_PAGE) {
            state.value = ViewState.Loading
        }

        val resourceKey = bindResource.value
                ?: throw IllegalArgumentException("Resource must not be null.")

        UserComment.getCommentsData(type = resourceKey.resourceType,
                resourceId = resourceKey.resourceId,
                page = computeOffset(),
                pageSize = pageSize)
                .map {
                    // A response without ret is treated as a failed request and goes to the error
                    // handler.
                    val retJsonElement = it["ret"] ?: throw IOException("网络请求失败")

                    val ret = retJsonElement.asInt

                    // Any nonzero ret becomes a server error carrying the code, the optional msg
                    // and the mapped ServerErrorCode.
                    if (ret != 0) {
                        val msgElement = it["msg"]
                        val msg = msgElement?.asString

                        throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
                    }

                    val dataElement = it["data"]
                    val dataObject = dataElement?.asJsonObject

                    val dataList: JsonArray? = dataObject?.get("dataList")?.asJsonArray
                    // Elements whose parse yields null are dropped, so a page can come back
                    // shorter than the server sent it.
                    val comments = dataList?.mapNotNull { element ->
                        element.asJsonObject?.let { jsonObject ->
                            UserComment.createUserCommentBy(jsonObject)
                        }
                    }

                    // A missing data object or totalCount throws here and ends in the error
                    // handler.
                    val totalCountJsonElement = dataObject?.get("totalCount")!!
                    this.totalCount = totalCountJsonElement.asInt

                    return@map comments?.toMutableList()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            // 新的数据到达
                            if (it != null && it.size < pageSize) {
                                // For example, with pageSize 10 a page of 7 comments ends paging;
                                // a null list leaves the flag unchanged.
                                noMoreData = true
                            }

                            comments.value = if (clear) {
                                it
                            } else {
                                // Builds a new list from the current one, so observers receive a
                                // fresh instance instead of a mutated one.
                                val list = comments.value?.toMutableList() ?: mutableListOf()
                                it?.let {
                                    list.addAll(it)
                                }
                                list
                            }

                            // Content or Empty is decided only from the first page's result.
                            if (pageIndex == INITIAL_PAGE) {
                                state.value = if (it != null && it.isNotEmpty())
                                    ViewState.Content
                                else
                                    ViewState.Empty
                            }
                        },
                        {
                            it.printStackTrace()

                            // Error is shown only when nothing is displayed; a failed loadMore
                            // with comments on screen keeps the current state.
                            if (comments.value == null) {
                                state.value = ViewState.Error
                            } else if (comments.value.orEmpty().isEmpty()) {
                                state.value = ViewState.Error
                            }
                            failedCallback?.invoke()
                        }
                )
    }

    /**
     * Reloads page zero outside the state machine: it never sets state and does not check
     * noMoreData first.
     */
    fun fetchComments(callback: ((Boolean) -> Unit)? = null) {
        val previousIndex = pageIndex
        val previousNoMoreData = noMoreData
        pageIndex = INITIAL_PAGE
        noMoreData = false

        val resourceKey = bindResource.value
                ?: throw IllegalArgumentException("Resource must not be null.")

        UserComment.getCommentsData(type = resourceKey.resourceType,
                resourceId = resourceKey.resourceId,
                page = computeOffset(),
                pageSize = pageSize)
                .map {
                    val retJsonElement = it["ret"] ?: throw IOException("网络请求失败")

                    val ret = retJsonElement.asInt

                    if (ret != 0) {
                        val msgElement = it["msg"]
                        val msg = msgElement?.asString

                        throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
                    }

                    val dataElement = it["data"]
                    val dataObject = dataElement?.asJsonObject

                    val dataList: JsonArray? = dataObject?.get("dataList")?.asJsonArray
                    val comments = dataList?.mapNotNull { element ->
                        element.asJsonObject?.let { jsonObject ->
                            UserComment.createUserCommentBy(jsonObject)
                        }
                    }

                    val totalCountJsonElement = dataObject?.get("totalCount")!!
                    this.totalCount = totalCountJsonElement.asInt

                    return@map comments?.toMutableList()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            // 新的数据到达
                            if (it != null && it.size < pageSize) {
                                noMoreData = true
                            }

                            // Always replaces the list with this page, which can be null.
                            comments.value = it
                            callback?.invoke(true)
                        },
                        {
                            it.printStackTrace()
                            callback?.invoke(false)
                            // Restores the paging position saved at entry, so a failed reload
                            // leaves loadMore where it was.
                            pageIndex = previousIndex
                            noMoreData = previousNoMoreData
                        }
                )
    }

    /**
     * The four screen states set by the private fetch.
     */
    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        object Empty : ViewState()
        object Content : ViewState()
    }

}
