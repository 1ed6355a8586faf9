/*
 * Declares the view and presenter contract for a study ranking list. The view takes a first
 * ranking page, further pages, the viewer's own rank and praise state. The presenter loads more,
 * refreshes, sets the class id and class-rank mode, and records praise.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.view.View;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.studyInfo.RankBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListBean;

public interface IStudyRankTask {
    interface IView extends BaseView<IPresenter> {

        void setRankList(RankingListBean rankingList);

        void loadMoreRankList(RankingListBean list);

        String getCurDate();

        /**
         * The caller supplies the click listener attached to the network error display.
         */
        void showNetWorkError(View.OnClickListener onClickListener);

        void setPrarise(long courseId, boolean isRepeat);

        void setMineRank(RankBean rankBean);
    }

    interface IPresenter extends Presenter{
        void getMoreCourse(int loadType, int anInt);

        void setClassId(long classId);

        void onRefresh();

        void setPraise(long courseId, boolean isRepeat);

        long getClassId();

        void setClassRank(boolean isRepeat);

        boolean isClassRank();
    }
}
