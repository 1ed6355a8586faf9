/*
 * Defines the view and presenter pair for a paged list of favourited content. The presenter loads
 * pages, opens lessons and changes favour state; the view renders the feed, the paging flag, and
 * the empty, error and favour results it is handed.
 */
package com.ximalaya.kidknowledge.pages.common;

import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;

public interface LessonListContract {

    interface LessonListPresenter extends Presenter {

        /**
         * 加载首页
         */
        void loadFirstPage();

        /**
         * 加载下一页课程
         *
         * @param lastId 当前列表中的最后一个ID
         * @param count  加载个数
         */
        void loadLessons(int lastId, int count);


        /**
         * 打开课程详情页
         */
        void openLessonDetail(LessonBean lessonBean);

        /**
         * 收藏课程
         * @param source 课程收藏源
         */
        void favorContent(IContentBean content, int source);

    }

    interface LessonListView extends LoadingView<LessonListPresenter> {

        /**
         * 更新课程列表
         *
         * @param listData 加载到的课程列表数据
         */
        void showLessonFeed(ListLessonFeedDataBean listData);

        /**
         * Read by the list to decide whether to ask for another page. The presenter in this
         * package sets it to false after the first page and after a first-page failure.
         */
        boolean hasMore();


        void setHasMore(boolean hasMore);

        /**
         * @param listData 新加载的列表数据，如果加载失败，传递null
         */
        void appendLessonFeed(ListLessonFeedDataBean listData);

        /**
         * 显示列表为空
         */
        void showEmpty();

        /**
         * 显示网络错误
         */
        void showNetworkError();
        /**
         * Called when the server answers a favour request with a non-zero ret, or when the request
         * itself fails.
         */
        void showFavorError();


        /**
         * The presenter in this package passes the content id and the favour type it was given as
         * result, only after the server returned ret 0.
         */
        void onFavorStateChanged(long lessonId, int result);
    }
}
