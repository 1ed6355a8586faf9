/*
 * Holds the filters and loaded items for one topic list and fetches it in pages of 10. loadTopics
 * works out the offset and applies each result to topicItems, status and hasMore. loadPage picks
 * the endpoint from topicType. For both multi-topic endpoints, convertMultiToSingle unwraps each
 * entry into a TopicItemBean, so every path delivers a TopicListBean. openTopic opens the detail
 * screen for a row.
 */
package com.ximalaya.kidknowledge.pages.topic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity;
import com.ximalaya.kidknowledge.pages.topic.bean.MultiTopicItemBean;
import com.ximalaya.kidknowledge.pages.topic.bean.MultiTopicListBean;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicListBean;
import com.ximalaya.kidknowledge.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicListViewModel extends androidx.lifecycle.AndroidViewModel {

    String categoryId;

    int type;

    int scope;

    @CommonTopicListActivity.TopicType
    int topicType;

    /**
     * Grows by appending on load-more, and is cleared only when a refresh returns data.
     */
    ObservableArrayList<TopicItemBean> topicItems = new ObservableArrayList<>();

    /**
     * Set to 0 after items are added, 1 when a refresh returns nothing, and 2 on any error.
     */
    MutableLiveData<Integer> status = new MutableLiveData<Integer>();

    /**
     * Becomes true once a page comes back empty or with fewer than 10 items, and is reset to false
     * on refresh.
     */
    MutableLiveData<Boolean> hasMore = new MutableLiveData<Boolean>();

    public TopicListViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadTopics(boolean refresh) {
        // The offset is the number of items already loaded, so 20 items after two pages gives
        // offset 20; a refresh restarts at 0.
        int offset = topicItems.size();

        if (refresh) {
            offset = 0;
            hasMore.setValue(false);
        }

        loadPage(offset, new ResultCallback2<TopicListBean>() {
            @Override
            public void onSuccess(TopicListBean bean) {
                handleTopics(bean);
            }

            public void handleTopics(TopicListBean result) {
                // A null or empty page marks the list empty on refresh. On load-more it only sets
                // hasMore, leaving status and items unchanged.
                if (result == null || result.getDataList() == null || result.getDataList().size() == 0) {
                    if (refresh) {
                        status.setValue(1);
                    } else {
                        hasMore.setValue(true);
                    }
                    return;
                }

                // A short page, such as one with 7 items, is taken as the last one.
                if (result.getDataList() != null && result.getDataList().size() < 10) {
                    hasMore.setValue(true);
                }

                // Items are cleared only after a refresh succeeds, so a failed refresh keeps the
                // old rows on screen.
                if (refresh) {
                    topicItems.clear();
                }
                topicItems.addAll(result.getDataList());

                status.setValue(0);
            }

            @Override
            public void onError(int ret, String msg) {
                // Errors set status 2 for refresh and load-more alike.
                status.setValue(2);
            }
        });
    }

    public void loadPage(int offset, final ResultCallback2<TopicListBean> callback) {
        // TYPE_PLAIN sends the string categoryId. The other branches convert it with
        // AppUtils.stringToInt, and any value other than 0 or 1 goes to the Alt endpoint.
        if (topicType == CommonTopicListActivity.TYPE_PLAIN) {
            TopicApi.fetchTopicList(scope, categoryId, type, offset, 10, new ResultCallback2<TopicListBean>() {
                @Override
                public void onSuccess(TopicListBean bean) {
                    deliverTopics(bean);
                }

                public void deliverTopics(TopicListBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onError(int ret, String msg) {
                    callback.onError(ret, msg);
                }
            });
        } else if (topicType == CommonTopicListActivity.TYPE_MULTI) {
            TopicApi.fetchMultiTopics(AppUtils.stringToInt(categoryId), offset, new ResultCallback2<MultiTopicListBean>() {
                @Override
                public void onSuccess(MultiTopicListBean bean) {
                    handleMultiTopics(bean);
                }

                public void handleMultiTopics(MultiTopicListBean result) {
                    convertMultiToSingle(result, callback);
                }

                @Override
                public void onError(int ret, String msg) {
                    callback.onError(ret, msg);
                }
            });
        } else {
            TopicApi.fetchMultiTopicsAlt(AppUtils.stringToInt(categoryId), offset, new ResultCallback2<MultiTopicListBean>() {
                @Override
                public void onSuccess(MultiTopicListBean bean) {
                    handleMultiTopics(bean);
                }

                public void handleMultiTopics(MultiTopicListBean result) {
                    convertMultiToSingle(result, callback);
                }

                @Override
                public void onError(int ret, String msg) {
                    callback.onError(ret, msg);
                }
            });
        }
    }

    private void convertMultiToSingle(MultiTopicListBean result, ResultCallback2<TopicListBean> callback) {
        // A null result passes through as null, and an empty one as a bean with no list set;
        // handleTopics reads both as an empty page.
        if (result == null) {
            callback.onSuccess(null);
            return;
        }

        TopicListBean newResult = new TopicListBean();
        if (result.getDataList() == null || result.getDataList().size() == 0) {
            callback.onSuccess(newResult);
            return;
        }
        // Besides the unwrapped items, only totalCount is copied.
        newResult.setTotalCount(result.getTotalCount());

        List<TopicItemBean> topicItemBeans = new ArrayList<>();
        for (MultiTopicItemBean info : result.getDataList()) {
            topicItemBeans.add(info.getItem());
        }
        newResult.setDataList(topicItemBeans);
        callback.onSuccess(newResult);
    }

    /**
     * Starts TopicContentActivity with the row's list id under the extra ARGUMENT_KEY_TOPIC_ID.
     */
    public void openTopic(View view, TopicItemBean newBean) {
        final Context context = view.getContext();
        context.startActivity(new Intent(context, TopicContentActivity.class)
                .putExtra("ARGUMENT_KEY_TOPIC_ID", newBean.getListId()));
    }
}
