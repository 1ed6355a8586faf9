/*
 * Loads paged user comments for one resource through UserComment.getCommentsData. The JSON is
 * parsed on the io scheduler, and the results and a screen state are published through LiveData on
 * the main thread. The resource LiveData must be set before any request, or the request throws.
 * refresh starts over from page 0, loadMore advances one page and appends, and reloadComments
 * refetches the first page and replaces the list without touching uiState. All three share the
 * loading flag, which blocks requestComments; a page shorter than pageSize sets it, marking the
 * list as fully loaded until refresh clears it.
 */
package com.ximalaya.kidknowledge.pages.usercomment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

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

class UserCommentFragmentViewModel : ViewModel() {

    /**
     * Set from outside and invoked by loadMore after a failed page, so the UI can update.
     */
    private var refreshCallback: (() -> Unit)? = null

    private var pageIndex = 0

    private var pageSize = PAGE_SIZE



    private var lastLoadedCount = 0

    /**
     * While this is true, requestComments does nothing. It is set by a result shorter than
     * pageSize or by setLoading, and cleared only by refresh or setLoading.
     */
    private var loading = false

    private var totalCount: Int = 0

    private val resource = MutableLiveData<CommentResource>()
    private val comments = MutableLiveData<List<UserComment>?>()

    fun getRefreshCallback(): (() -> Unit)? {
        return refreshCallback
    }

    fun setRefreshCallback(refreshCallback: (() -> Unit)?) {
        this.refreshCallback = refreshCallback
    }

    fun reloadComments(callback: ((Boolean) -> Unit)? = null) {
        // Saves the paging state so the error branch can restore it if the reload fails.
        val pageIndex = getPageIndex()
        val loading = isLoading()
        setPageIndex(FIRST_PAGE)
        setLoading(false)

        val resource = resource.value
                ?: throw IllegalArgumentException("Resource must not be null.")

        //请求评论数据，转换数据，皆在子线程中完成

        //网络请求，获取数据，结果为 JsonObject

        UserComment.getCommentsData(

                resource.resourceType,

                resource.resourceId,

                computeOffset(),

                pageSize).map {

            //解析原始数据，获取 JsonArray

            val ret = it.get("ret")
                    ?: throw IOException("网络请求失败")

            // ret 0 is treated as success. Any other code becomes a ServerErrorWrapperException,
            // which reaches the error callback on the main thread.
            if (ret.asInt == 0) {

                val dataArray = it.get("data")?.asJsonObject?.get("dataList")?.asJsonArray

                //将 JsonArray 解析为 UserComment 数组

                val result = dataArray?.mapNotNull {

                    //UserComment.createUserCommentBy 接收 JsonObject，所以这里先将 JsonElement 转换为 JsonObject

                    it.asJsonObject?.let { UserComment.createUserCommentBy(it) }

                }
                // 记录总数
                val total = it.get("data")?.asJsonObject?.get("totalCount")?.asInt!!
                // This runs on the io thread before results are delivered. A response without
                // totalCount has already thrown at the !! above and ends in the error branch.
                setTotalCount(total)

                //返回结果

                result?.toMutableList()

            } else {

                throw ServerErrorWrapperException(ret.asInt,

                        it.get("msg")?.asString,

                        ServerErrorCode.getErrorByCode(ret.asInt))

            }

        }.observeOn(

                AndroidSchedulers.mainThread()).subscribeOn(

                Schedulers.io()).subscribe({

            // 如果返回列表数据小于显示个数(10条),则标记已加载完成
            if (it != null && it.size < pageSize) {
                // For example, with pageSize 10 a reply of 7 comments sets the flag, so later
                // loadMore calls are ignored.
                this.loading = true
            }

                // The reloaded page replaces the whole list, and pageIndex stays at FIRST_PAGE.
                comments.value = it

            callback?.invoke(true)

        }, {

            it.printStackTrace()

            callback?.invoke(false)

            // Restores the values saved before the reset.
            setPageIndex(pageIndex)

            setLoading(loading)

        })


    }

    private fun requestComments(

            /**

             * 是否是刷新，如果是 true，就是点击刷新按钮、下拉刷新或初始化，会将列表设置为注入的列表，

             * 否则是自动刷新或加载下一页，它会将注入的列表添加到当前列表的末尾

             */

            refresh: Boolean = false,
            onErrorCallback: (() -> Unit)? = null) {

        if (loading) {

            return

        }

        // Only the first page drives the full-screen Loading state; later pages leave uiState
        // unchanged.
        if (pageIndex == FIRST_PAGE) {

            uiState.value = UiState.Loading

        }

        val resource = resource.value

                ?: throw IllegalArgumentException("Resource must not be null.")

        //请求评论数据，转换数据，皆在子线程中完成

        //网络请求，获取数据，结果为 JsonObject

        UserComment.getCommentsData(

                resource.resourceType,

                resource.resourceId,

                computeOffset(),

                pageSize).map {

            //解析原始数据，获取 JsonArray

            val ret = it.get("ret")
                    ?: throw IOException("网络请求失败")

            if (ret.asInt == 0) {

                val dataArray = it.get("data")?.asJsonObject?.get("dataList")?.asJsonArray

                //将 JsonArray 解析为 UserComment 数组

                val result = dataArray?.mapNotNull {

                    //UserComment.createUserCommentBy 接收 JsonObject，所以这里先将 JsonElement 转换为 JsonObject

                    it.asJsonObject?.let { UserComment.createUserCommentBy(it) }

                }
                // 记录总数
                val total = it.get("data")?.asJsonObject?.get("totalCount")?.asInt!!
                setTotalCount(total)

                //返回结果

                result?.toMutableList()

            } else {

                throw ServerErrorWrapperException(ret.asInt,

                        it.get("msg")?.asString,

                        ServerErrorCode.getErrorByCode(ret.asInt))

            }

        }.observeOn(

                AndroidSchedulers.mainThread()).subscribeOn(

                Schedulers.io()).subscribe({

             // 如果返回列表数据小于显示个数(10条),则标记已加载完成
             if (it != null && it.size < pageSize) {
                this.loading = true
            }

            // On refresh, the new page replaces the list. Otherwise the page is appended to a copy
            // of the current list, so observers receive a new list object.
            val target = if (refresh) it else {

                val value = comments.value

                val list = value?.toMutableList() ?:

                        mutableListOf()

                it?.let { list.addAll(it) }

                list

            }

            comments.value = target

            // pageIndex is read when the result arrives, not when the request was made.
            if (pageIndex == FIRST_PAGE) {

                if (it != null && !it.isEmpty()) {

                    uiState.value = UiState.HasData

                } else {

                    uiState.value = UiState.NoData

                }

            }

        }, {

            it.printStackTrace()

            // LoadFailed is shown only when nothing is on screen, meaning the list is null or
            // empty.
            this.comments.value?.let {
                if (it.isEmpty()) {
                    uiState.value = UiState.LoadFailed
                }

            } ?: kotlin.run {
                uiState.value = UiState.LoadFailed
            }

            // 出错回调
            onErrorCallback?.invoke()

        })

    }

    companion object {

        const val PAGE_SIZE = 10



        const val FIRST_PAGE = 0

    }

    /**
     * Resolved once, on first access, from the account service. It is null when there is no
     * service or no current account.
     */
    val loginUserInfo: UserInfo? by lazy {

        (MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?)?.currentAccount?.userInfo

    }

    fun setPageIndex(pageIndex: Int) {

        this.pageIndex = pageIndex

    }



    fun getPageIndex() = pageIndex

    fun setPageSize(pageSize: Int) {

        this.pageSize = pageSize

    }

    fun getPageSize() = pageSize

    /**
     * Uses the constant PAGE_SIZE rather than pageSize; for example, pageIndex 2 gives offset 20.
     */
    private fun computeOffset() = pageIndex * PAGE_SIZE

    fun setLoading(loading: Boolean) {

        this.loading = loading

    }

    fun isLoading() = loading

    fun isNotLoading() = !loading

    fun getResource(): MutableLiveData<CommentResource> {
        return resource
    }

    fun getComments(): MutableLiveData<List<UserComment>?> {
        return comments
    }

    val uiState = MutableLiveData<UiState>()

    fun setTotalCount(count: Int) {

        totalCount = count

    }

    fun getTotalCount() = totalCount

    val textById = mutableMapOf<Long, String>()


    /**

     * 获取评论时使用的依赖数据

     */

    class CommentResource(

            val resourceId: Long,

            val resourceType: ResourceType)


    /**

     * 界面状态

     */

    sealed class UiState {

        /**

         * 加载状态

         */

        object Loading : UiState()

        /**

         * 加载成功，有数据

         */

        object HasData : UiState()

        /**

         * 加载成功，但是没有数据

         */

        object NoData : UiState()

        /**

         * 加载失败

         */

        object LoadFailed : UiState()

    }
    val loadCompleted = MutableLiveData<Boolean>()
    fun loadMore() {
        // The page is advanced before the request so computeOffset points at the next page; the
        // error callback steps it back.
        pageIndex++
        requestComments(onErrorCallback = {
            // 页码递减
            setPageIndex(getPageIndex() - 1)

            // 通知刷新
            refreshCallback?.invoke()
        })
    }

    fun refresh() {

        // Resets all paging state and empties the list before fetching, so the loading guard
        // cannot block this request.
        pageIndex = 0

        pageSize = PAGE_SIZE

        loading = false


        comments.value = mutableListOf()

        requestComments(refresh = true)

    }
}
