/*
 * Loads pages of the user's own courses from the server for two separate lists and gives them to
 * the UI through LiveData. loadCourses works out an offset from what a list already holds, fetches
 * one page on the IO scheduler, then parses it on the main thread. It either replaces or appends
 * to that list and works out again whether more pages remain. Errors and empty pages go to that
 * list's state through postState. Each list keeps its own courses, hasMore, state and skipped
 * count, so the two never mix. updateShelfStatus and deleteCourse return Singles that turn a
 * non-zero ret into an error for the caller.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CourseListFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CourseListViewModel : ViewModel() {
    companion object {
        const val TYPE_FIRST = 0
        const val TYPE_SECOND = 1
        const val OPTION_ONE = 1
        const val TYPE_THIRD = 2
        const val TYPE_FOURTH = 3
        /**
         * Number of courses asked for in each request; the hasMore check compares against the
         * server's totalCount, not this size.
         */
        const val PAGE_SIZE = 10
    }

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        object Empty : ViewState()
        object Content : ViewState()
    }

    /**
     * Lazy, so the manager's API is only looked up on the first request.
     */
    private val serverApi by lazy { QxtRetrofitManager.getInstance().serverApi }

    val secondState = MutableLiveData<ViewState>()
    val firstState = MutableLiveData<ViewState>()
    val secondCourses = MutableLiveData<List<Course>>()
    val secondHasMore = MutableLiveData<Boolean>()  // true=more pages
    val firstCourses = MutableLiveData<List<Course>>()
    val firstHasMore = MutableLiveData<Boolean>()
    val firstLoading = MutableLiveData<Boolean>()
    val secondLoading = MutableLiveData<Boolean>()

    val totalCountLiveData = MutableLiveData<Int>()

    /**
     * Courses the server sent but that failed to parse and were dropped; counted so the next
     * offset still moves past them.
     */
    private var firstSkipped = 0
    private var secondSkipped = 0

    /**
     * The list page (tab) to show.
     */
    private val tabIndex = MutableLiveData<Int>()

    /**
     * Hands out the mutable instance itself, so callers can both observe and set the tab.
     */
    fun tabIndexLiveData(): MutableLiveData<Int> = tabIndex

    /**
     * Only TYPE_FIRST and TYPE_SECOND store results or post states; for other types a page is
     * requested but nothing is kept.
     */
    fun loadCourses(type: Int, owner: LifecycleOwner, isRefresh: Boolean = false) {
        // A refresh starts at 0. Otherwise the offset is the number of items already fetched for that
        // list (held plus skipped), so after two full pages it is 20. Other types always start at 0.
        val offset = if (isRefresh) 0 else when (type) {
            TYPE_FIRST -> {
                (firstCourses.value?.size ?: 0) + firstSkipped
            }
            TYPE_SECOND -> {
                (secondCourses.value?.size ?: 0) + secondSkipped
            }
            else -> 0
        }
        serverApi.listMyCourses(type = type, offset = offset, count = PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(owner).bindToLifecycle())
                .subscribe(Consumer {
                    try {
                        val json = it as JsonObject
                        // Only ret 0 counts as success; any other value posts Error for this list.
                        val ret = json["ret"].asInt
                        if (ret == 0) {
                            val data = json["data"].asJsonObject
                            val totalCount = data["totalCount"].asInt
                            val jsonArray = data["dataList"].asJsonArray
                            // An empty page posts Empty and leaves the held courses and hasMore
                            // unchanged, even when loading more.
                            if (jsonArray.size() == 0) {
                                postState(type , ViewState.Empty)
                                return@Consumer
                            }
                            val list = mutableListOf<Course>()
                            for (jsonElement in jsonArray) {
                                // A per-course catch: a missing required field throws (for example
                                // .asLong on a null element), so only that course is dropped and
                                // logged.
                                try {
                                    val jsonObj = jsonElement.asJsonObject

                                    val courseId = jsonObj["courseId"].asLong
                                    val smallCoverUrl = jsonObj["smallCover"].asString
                                    val title = jsonObj["title"].asString
                                    val subTitle = jsonObj["subTitle"].asString
                                    val simpleIntro = jsonObj["simpleIntro"].asString
                                    val duration = jsonObj["duration"].asLong
                                    // True only when the field is present and equals 1; absent
                                    // counts as false.
                                    val isFree = jsonObj["isFree"]?.asInt == 1
                                    val isVip = jsonObj["isVip"]?.asInt == 1
                                    val mediaType = jsonObj["mediaType"]?.asInt
                                    val url = jsonObj["h5EditUrl"]?.asString
                                    val thumb = jsonObj["h5EditUrl"]?.asString
                                    // Optional fields use ?. so their absence gives null or 0
                                    // instead of dropping the course.
                                    val playCount = jsonObj["playCount"]?.asLong ?: 0L

                                    val course = Course(
                                            courseId,
                                            smallCoverUrl,
                                            title,
                                            subTitle,
                                            simpleIntro,
                                            duration,
                                            null,
                                            isVip,
                                            isFree,
                                            playCount
                                    )

                                    // These fields are still required; if any is missing the
                                    // course is dropped even though it was already built.
                                    course.latestUpdateTime = jsonObj["latestUpdateTime"].asLong
                                    course.corpCourseStatus = jsonObj["corpCourseStatus"].asInt
                                    course.h5LinkUrl = jsonObj["h5LinkUrl"].asString
                                    course.url = url
                                    course.mediaType = mediaType
                                    course.shelfStatus = jsonObj["shelfStatus"].asInt

                                    list.add(course)
                                } catch (e: Exception) {
                                    Log.e(CourseListFragment.logTag, Log.getStackTraceString(e))
                                }
                            }

                            when (type) {
                                TYPE_FIRST -> {
                                    // A refresh replaces the list. Otherwise the new courses are
                                    // appended into the list already held, and it is assigned
                                    // again so observers are notified.
                                    val topList = if (isRefresh)
                                        list
                                    else
                                        firstCourses.value?.apply {
                                            (this as MutableList).addAll(list)
                                        } ?: list
                                    firstCourses.value = topList
                                    // For example, 20 fetched of totalCount 25 means more pages; 30
                                    // of 30 means none. Skipped courses still count as fetched.
                                    firstSkipped = (if (isRefresh) 0 else firstSkipped) + jsonArray.size() - list.size
                                    firstHasMore.value = firstCourses.value!!.size + firstSkipped < totalCount
                                }
                                TYPE_SECOND -> {
                                    val hotList = if (isRefresh)
                                        list
                                    else
                                        secondCourses.value?.apply {
                                            (this as MutableList).addAll(list)
                                        } ?: list
                                    secondCourses.value = hotList
                                    secondSkipped = (if (isRefresh) 0 else secondSkipped) + jsonArray.size() - list.size
                                    secondHasMore.value = secondCourses.value!!.size + secondSkipped < totalCount
                                }
                            }

                        } else {

                            postState(type , ViewState.Error)
                        }

                    } catch (e: Exception) {
                        // Reached when the response itself is malformed, such as a missing ret or
                        // data field, and reported as Error.
                        Log.e(CourseListFragment.logTag, Log.getStackTraceString(e))
                        postState(type , ViewState.Error)
                    }
                }, Consumer {
                    // Network or stream failures also end as Error for the requested list.
                    Log.e(CourseListFragment.logTag, Log.getStackTraceString(it))
                    postState(type , ViewState.Error)
                })
    }

    /**
     * Types other than TYPE_FIRST and TYPE_SECOND have no state LiveData, so their states are
     * ignored.
     */
    private fun postState(type: Int , state :ViewState) {
        when (type) {
            TYPE_FIRST -> {
               firstState.value = state
            }
            TYPE_SECOND -> {
                secondState.value = state
            }
        }
    }

    /**
     * Sets no scheduler, so the caller picks threads. A non-zero ret becomes a
     * ServerErrorWrapperException with the server's code and message in onError. Success emits a
     * placeholder Any.
     */
    fun updateShelfStatus(courseId: Long, corpCourseStatus: Int): Single<Any> {
        return serverApi.updateShelfStatus(courseId, corpCourseStatus)
                .map {
                    val ret = it["ret"].asInt
                    if (ret == 0) return@map Any()
                    val msg = it["msg"].asString
                    throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
                }
    }

    /**
     * Same ret handling as updateShelfStatus: a placeholder Any on ret 0, otherwise an error
     * carrying the server's ret and msg.
     */
    fun deleteCourse(weikeId: Long): Single<Any> {
        return serverApi.deleteWeike(weikeId)
                .map {
                    val ret = it["ret"].asInt
                    if (ret == 0) return@map Any()
                    val msg = it["msg"].asString
                    throw ServerErrorWrapperException(ret, msg, ServerErrorCode.getErrorByCode(ret))
                }
    }

}
