/*
 * Groups the interfaces that link search views to their presenters: the per-category list view and
 * presenter, the combined view and presenter, and the parameter model.
 */
package com.ximalaya.kidknowledge.pages.search;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.bean.search.BaseSearchListbean;

import java.util.List;

/**
 * 搜索
 * <p>
 */

public interface SearchContract {

    /**
     * Category codes for the single-type lists; SearchListPresenter maps course 3 to feed type 1
     * and book 2 to feed type 2.
     */
    int TYPE_COURSE = 3;
    int TYPE_BOOK = 2;

    /**
     * 搜索 列表 View
     */
    interface SearchListView extends BaseView<SearchListPresenterContract>, KeywordListener {

        /**
         * 显示第一页
         *
         * @param firstLoadData 搜索的目标类型
         */
        void showFirstPage(BaseSearchListbean firstLoadData);

        /**
         * 显示第n页
         *
         * @param searchTargetListBean @nullable 搜索的目标类型, 如果为null 表示 没有后续页
         */
        void showNextPage(BaseSearchListbean searchTargetListBean);
    }

    /**
     * 搜索全部
     */
    interface SearchAllView extends BaseView<SearchAllPresenter>, KeywordListener {

        /**
         * Receives the parsed feed, whose type 1 and type 2 items hold the course and book groups.
         */
        void showFeedItems(List<FeedListItem> feedItem);
    }

    /**
     * 对搜索列表的操作抽象
     * 1. 加载首页
     * 2. 加载第N页
     * 3. 关键字有变化
     */
    interface SearchListPresenterContract extends Presenter {

        /**
         * SearchListPresenter treats offset 0 as the first page and any other offset as a
         * following page.
         */
        void loadPage(int offset, int count);

        void search(String keyword);
    }

    /**
     * 搜索全部策略
     */
    interface SearchAllPresenter extends Presenter {

        void search(String keyword);
    }

    interface SearchParams extends Model {

        String getKeywordFor(String keyword);

        String getKeyword();
    }


}
