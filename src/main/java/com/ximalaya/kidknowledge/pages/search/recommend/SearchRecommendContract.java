/*
 * Pairs the search-recommend screen with its presenter. The view shows hot-word and history lists,
 * and the presenter adds saveHistory to what Presenter declares.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;

import java.util.List;

public interface SearchRecommendContract {

    interface SearchRecommendView extends BaseView<RecommendPresenter> {
        void showHotWords(List<String> hotWords);

        void showHistory(List<String> history);
    }

    interface RecommendPresenter extends Presenter {
        void saveHistory(List<String> keywordList);
    }
}
