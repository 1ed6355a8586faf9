/*
 * Holds the state of a topic detail page and builds its requests. loadTopicHeader, loadGroups and
 * loadTopicList return TopicHeader streams for the current topicId without subscribing to them.
 * topicId must be set first, or each of them returns null. No code in this class writes the
 * LiveData and observable fields; they hold state for whoever consumes the returned streams.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.viewmodel

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.topic.TopicListItem

import io.reactivex.Observable

class TopicDetailViewModel : ViewModel() {

    sealed class TopicDetailState {
        object LoadingState : TopicDetailState()
        object RefreshingState : TopicDetailState()
        object ErrorState : TopicDetailState()
        object EmptyState : TopicDetailState()
        object SuccessState : TopicDetailState()
    }

    var topicId: Long? = null
    var topicHeader: TopicHeader? = null
    /*
      加载状态变更
     */
    val detailState = MutableLiveData<TopicDetailState>()
    val topicItems = ObservableArrayList<TopicListItem>()
    val groupList = MutableLiveData<List<TopicGroup>>()
    /*
      加载状态指示
     */
    val loading = MutableLiveData<Boolean>()
    val loadingMore = MutableLiveData<Boolean>()
    val empty = MutableLiveData<Boolean>()

    var hasMore = true

    /**
     * 排序模式
     */
    var sortOrder = ObservableInt()

    fun loadTopicHeader(): Observable<TopicHeader>? {
        return if (topicId != null) {
            TopicHeader.requestTopicHeader(topicId!!)
        } else {
            null
        }
    }


    fun loadGroups(): Observable<List<TopicGroup>>? {
        return if (topicId != null) {
            TopicHeader.requestGroup(topicId!!)
        } else {
            null
        }
    }

    /**
     * 获取话题列表数据
     */
    fun loadTopicList(hasMore: Boolean): Observable<List<TopicBaseItem>>? {
        return if (topicId != null) {

            // The parameter shadows the property, so the qualifier is needed to store it.
            this@TopicDetailViewModel.hasMore = hasMore

            // When hasMore is true, the request starts from 0. When it is false, the offset is the
            // item count minus one, so 25 loaded items give offset 24.
            val offset = if (hasMore) 0 else topicItems.size - 1

            // Asks for pages of 10 and passes the sortOrder holder itself rather than its current
            // int value.
            return TopicHeader.requestTopicList(topicId!!, offset, 10, sortOrder)
        } else {
            null
        }
    }


}
