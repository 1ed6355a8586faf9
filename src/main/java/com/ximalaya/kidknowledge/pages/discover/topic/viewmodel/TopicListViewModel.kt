/*
 * Builds the request for a page of up to 20 topics through Topic.requestTopicList. Nothing here
 * subscribes to it; the caller must subscribe and then update listState, topicListItems and
 * loading.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ximalaya.kidknowledge.bean.topic.Topic
import com.ximalaya.kidknowledge.bean.topic.TopicListItem

import io.reactivex.Observable

class TopicListViewModel : ViewModel() {
    companion object {
        const val TOPIC_COUNT_OF_EVERY_PAGE = 20
    }

    sealed class TopicListState {
        object IdleState : TopicListState()
        object ErrorState : TopicListState()
        object LoadedState : TopicListState()
    }

    val listState = MutableLiveData<TopicListState>()
    val topicListItems = MutableLiveData<MutableList<TopicListItem>>()
    val loading =  MutableLiveData<Boolean>()

    fun loadTopicList(isLoadingMore: Boolean = false) : Observable<Pair<Int, MutableList<TopicListItem>>> {
        /*
         获取偏移量
         */
        val offset = if (isLoadingMore) 0 else topicListItems.value?.size ?: 0

        return Topic.requestTopicList(offset, TOPIC_COUNT_OF_EVERY_PAGE)
    }


}
