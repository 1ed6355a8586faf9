/*
 * Declares the view, presenter and model roles for a lesson document screen. The presenter asks
 * the model for lesson details through a callback, then pushes the details, a document URL and
 * loading and refreshing flags to the view.
 */
package com.ximalaya.kidknowledge.pages.doc;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

public interface DocumentContract {

    interface View2 extends BaseView<DocumentContract.Presenter> {

        void showLessonDetail(LessonDetailDataBean data);

        void showDocument(String url);

        void setLoading(boolean loading);

        void setRefreshing(boolean refreshing);
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        void loadLessonDetail();

        void loadContent(long lessonId);

        /**
         * In DocumentPresenter, hasFavorite picks the call: true adds the favorite and false
         * cancels it.
         */
        void toggleFavorite(long lessonId,boolean hasFavorite);

        void syncLessonRecord(LessonBean lesson);

        void reportObject(long lessonId, int objType);
    }

    interface Model extends com.ximalaya.kidknowledge.Model<DocumentContract.Presenter> {

        void requestLessonDetail(ResultCallback2<LessonDetailDataBean> callback);
    }
}
