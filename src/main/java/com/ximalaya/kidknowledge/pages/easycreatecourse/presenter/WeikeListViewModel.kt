/*
 * Loads two paged course lists, all courses and the user's own, from the server into separate
 * LiveData, with a load state and a has-more flag for each list. loadCourses picks an offset and
 * runs the request, and parseCourseResponse builds Course objects, replacing the list on refresh
 * and appending otherwise; failures and empty pages only set the load state. updateShelfStatus and
 * deleteWeike wrap server calls so that a nonzero ret becomes a ServerErrorWrapperException.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.network.NetworkManager
import com.ximalaya.kidknowledge.network.QXTServerApi
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseListFragment
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class WeikeListViewModel : ViewModel() {

    val mineLoadState = MutableLiveData<LoadState>()
    val allLoadState = MutableLiveData<LoadState>()

    val mineCourses = MutableLiveData<MutableList<Course>>()
    val mineHasMore = MutableLiveData<Boolean>()
    val allCourses = MutableLiveData<MutableList<Course>>()
    val allHasMore = MutableLiveData<Boolean>()

    val loadingState = MutableLiveData<Boolean>()
    val refreshingState = MutableLiveData<Boolean>()

    val tabIndex = MutableLiveData<Int>()

    private val serverApi: QXTServerApi by lazy {
        NetworkManager.instance.serverApi
    }

    /**
     * 加载最新的课程列表,默认是分页加载
     */
    fun loadCourses(type: Int, owner: LifecycleOwner, refresh: Boolean = false) {
        // The value sent as page is the number of courses already held, not a page number: with 20
        // loaded it sends 20. On refresh, when there is no list yet, or for a type other than 0 or
        // 1, it sends 0.
        val page = when (refresh) {
            true -> 0
            false -> {
                when (type) {
                    TYPE_ALL_COURSES -> allCourses.value?.size
                    TYPE_MY_COURSES -> mineCourses.value?.size
                    else -> 0
                }
            }
        } ?: 0

        // Results are delivered on AndroidSchedulers.mainThread, which the LiveData value writes
        // in parseCourseResponse need; the chain is also bound to owner through an
        // AndroidLifecycle provider.
        serverApi.getCourseList(type, page, PAGE_SIZE)
            .b(io.reactivex.m.b.b())
            .a(AndroidSchedulers.mainThread())
            .a(AndroidLifecycle.createLifecycleProvider(owner).b())
            .a(
                Consumer<Any> {
                    parseCourseResponse(it as JsonObject, type, refresh)
                },
                Consumer<Any> {
                    Log.e(CourseListFragment.TAG, Log.getStackTraceString(it as Throwable))
                    // A request failure only logs and sets Error for the matching list; the list
                    // itself is left as it was.
                    updateState(type, LoadState.Error)
                }
            )
    }

    private fun parseCourseResponse(jsonObject: JsonObject, type: Int, refresh: Boolean) {
        try {
            val result = jsonObject["ret"].asInt
            // A nonzero ret marks failure; missing ret or data fields throw and reach the outer
            // catch, which also sets Error.
            if (result != 0) {
                updateState(type, LoadState.Error)
                return
            }

            val dataObj = jsonObject["data"].asJsonObject
            //获取总数和当前课程列表
            val totalCount = dataObj["totalCount"].asInt
            val courseListArray = dataObj["dataList"].asJsonArray

            // An empty page sets Empty even when appending, so reaching the end on a later page
            // reports Empty while the earlier courses stay in the list.
            if (courseListArray.size() == 0) {
                updateState(type, LoadState.Empty)
                return
            }

            val courseList = mutableListOf<Course>()

            courseListArray.forEach {
                // Each course is parsed in its own try, so an entry missing a required field is
                // logged and dropped without failing the page.
                try {
                    val courseObj = it.asJsonObject

                    val courseId = courseObj["courseId"].asLong
                    val coverImage = courseObj["smallCover"].asString
                    val title = courseObj["title"].asString
                    val subTitle = courseObj["subTitle"].asString
                    val description = courseObj["simpleIntro"].asString
                    val duration = courseObj["duration"].asLong
                    val isFree = courseObj["isFree"]?.asInt == 1
                    val isVip = courseObj["isVip"]?.asInt == 1

                    val mediaType = courseObj["mediaType"]?.asInt
                    val url = courseObj["h5EditUrl"]?.asString
                    val contentUrl = courseObj["h5EditUrl"]?.asString

                    val course = Course(
                        courseId,
                        coverImage,
                        title,
                        subTitle,
                        description,
                        duration,
                        null,
                        isVip,
                        isFree
                    ).apply {
                        latestUpdateTime = courseObj["latestUpdateTime"].asLong
                        corpCourseStatus = courseObj["corpCourseStatus"].asInt
                        h5LinkUrl = courseObj["h5LinkUrl"].asString
                        this.url = url
                        this.mediaType = mediaType
                        shelfStatus = courseObj["shelfStatus"].asInt
                    }

                    //添加到课程列表
                    courseList.add(course)
                } catch (e: Exception) {
                    Log.e(CourseListFragment.TAG, Log.getStackTraceString(e))
                }
            }

            // Success sets no load state; observers see only the list and has-more changes. Types
            // other than 0 and 1 store nothing.
            when (type) {
                TYPE_ALL_COURSES -> {
                    // On refresh the new page replaces the list; otherwise it is appended in place
                    // to the existing list, which is reassigned so observers are notified, or it
                    // becomes the list if none exists yet.
                    allCourses.value = if (refresh) courseList else allCourses.value?.apply {
                        addAll(courseList)
                    } ?: courseList
                    // hasMore compares the held count with the server total: 20 held of 25 gives
                    // true, and 25 of 25 gives false.
                    allHasMore.value = allCourses.value!!.size < totalCount
                }
                TYPE_MY_COURSES -> {
                    mineCourses.value = if (refresh) courseList else mineCourses.value?.apply {
                        addAll(courseList)
                    } ?: courseList
                    mineHasMore.value = mineCourses.value!!.size < totalCount
                }
            }
        } catch (e: Exception) {
            Log.e(CourseListFragment.TAG, Log.getStackTraceString(e))
            updateState(type, LoadState.Error)
        }
    }


    /**
     * Only types 0 and 1 have a state; any other type is ignored.
     */
    private fun updateState(type: Int, loadState: LoadState) {
        when (type) {
            TYPE_ALL_COURSES -> allLoadState.value = loadState
            TYPE_MY_COURSES -> mineLoadState.value = loadState
        }
    }

    /**
     * Turns a nonzero ret into a ServerErrorWrapperException that carries the server message and
     * the matching ServerErrorCode, and otherwise emits a placeholder Any.
     */
    fun updateShelfStatus(albumId: Long, shelfStatus: Int) = serverApi.updateShelfStatus(
        albumId,
        shelfStatus
    )
        .h(Function<JsonObject, Any> { jsonObject ->
            val ret = jsonObject["ret"].asInt
            if (ret != 0) {
                val msg = jsonObject["msg"].asString
                throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
            }
            Any()
        })

    /**
     * Applies the same ret check as updateShelfStatus to the delete response.
     */
    fun deleteWeike(weikeId: Long) = serverApi.deleteWeike(
        weikeId
    )
        .h(Function<JsonObject, Any> { jsonObject ->
            val ret = jsonObject["ret"].asInt
            if (ret != 0) {
                val msg = jsonObject["msg"].asString
                throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
            }
            Any()
        })

    companion object {
        // TYPE_DEFAULT and TYPE_MY_COURSES share the value 1, so the default type is handled as
        // the user's own list.
        const val TYPE_DEFAULT = 1
        const val TYPE_MY_COURSES = 1 //我的精品
        const val TYPE_THIRD = 2
        const val TYPE_ALL_COURSES = 0 //全部课程
        const val TYPE_FOURTH = 3
        const val PAGE_SIZE = 10
    }

    sealed class LoadState {
        object Loading : LoadState() //加载中

        object Refreshing : LoadState() //刷新中

        object Empty : LoadState() //空内容

        object Error : LoadState() //错误
    }

}
