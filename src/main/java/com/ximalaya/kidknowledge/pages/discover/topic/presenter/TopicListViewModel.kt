/*
 * Pages through the topic list 20 items at a time and hands back the request; stateLiveData,
 * itemsLiveData and loadingLiveData are not written in this class.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.topic.Topic
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import io.reactivex.Observable

class TopicListViewModel: ViewModel() {
    companion object {
        const val PAGE_SIZE = 20
    }

    val stateLiveData: MutableLiveData<ListState> = MutableLiveData()

    val itemsLiveData: MutableLiveData<List<TopicListItem>> = MutableLiveData()

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun requestTopicList(refresh: Boolean = false): Observable<Pair<Int, MutableList<TopicListItem>>> {
        // The offset is the number of items already held unless refresh is set. With 40 items
        // loaded, the next call asks for positions 40 to 59, while refresh or an empty list starts
        // at 0.
        var startPos = 0
        if (!refresh) {
            itemsLiveData.value?.size?.let { startPos = it }
        }

        return Topic.requestTopicList(startPos, PAGE_SIZE)
    }

    sealed class ListState {
        object IdleState: ListState()
        object LoadingState: ListState()
        object ErrorState: ListState()
    }
}
