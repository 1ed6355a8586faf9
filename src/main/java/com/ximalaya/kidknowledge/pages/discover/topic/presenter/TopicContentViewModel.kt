/*
 * Keeps a topic's id, header, content state, and item and group lists for a topic page, with fetch
 * helpers that all key off topicId and return null while it is unset. Nothing in this class writes
 * the LiveData fields; the helpers only build the requests.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import androidx.databinding.ObservableInt
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.topic.TopicListItem

class TopicContentViewModel: ViewModel() {

    var topicId: Long? = null

    var header: TopicHeader? = null

    val stateLiveData: MutableLiveData<ContentState> = MutableLiveData()

    val itemsLiveData: MutableLiveData<List<TopicListItem>> = MutableLiveData()

    val groupsLiveData: MutableLiveData<List<TopicGroup>> = MutableLiveData()

    fun requestHeader()
        = topicId?.let { TopicHeader.requestTopicHeader(it) }

    fun requestGroups()
        = topicId?.let { TopicHeader.requestGroup(it) }

    /**
     * Asks for the first 100 entries starting at position 0, passing a new ObservableInt on each
     * call.
     */
    fun requestTopicList()
        = topicId?.let { TopicHeader.requestTopicList(it, 0, 100, ObservableInt()) }

    sealed class ContentState {
        object LoadingState: ContentState()
        object SuccessState: ContentState()
        object ErrorState: ContentState()
        object RetryState: ContentState()
        object EmptyState: ContentState()
    }
}
