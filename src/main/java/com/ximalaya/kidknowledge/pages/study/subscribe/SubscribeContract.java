/*
 * Pairs the subscription list view with its presenter. The presenter drives loading through
 * refresh and loadMore and pushes results back through the show and append methods. The view
 * exposes its state (refreshing, load-more flag, sort order, free height) to the presenter and to
 * the header popup. The presenter also receives empty results through EmptyListener.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.recommend.ListRecommendDataBean;
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean;

public interface SubscribeContract {
    interface SubscribeView extends BaseView<SubscribePresenter> {
        void showRecommendData(ListRecommendDataBean data);

        void showSubscribeData(ListSubscribeDataBean data);

        void appendSubscribeData(ListSubscribeDataBean data, int index);

        void appendRecommendData(ListRecommendDataBean data);

        void setRefreshing(boolean refreshing);

        boolean isRefreshing();

        void hideList();

        void setLoadMoreEnabled(boolean enabled);

        void setOrderByTime(boolean sortByTime);

        boolean isOrderByTime();

        int getRemainingHeight();

        boolean isLoadMoreEnabled();

        void openDefaultPage();

        void notifyDataReset();
    }

    interface EmptyListener {
        void onEmpty();
    }

    interface SubscribePresenter extends Presenter, EmptyListener {
        void refresh();

        void loadMore(int pageIndex, int pageSize, boolean hasSubscribe);

        void cancelRequest();
    }
}
