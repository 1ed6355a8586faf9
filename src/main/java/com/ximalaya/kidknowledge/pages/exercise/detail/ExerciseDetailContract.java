/*
 * Groups the three MVP roles of the exam detail screen. The model fetches an ExerciseDetailBean
 * and reports through ResultCallback2, and the presenter turns that result into view calls. The
 * view renders the detail, a deleted notice, loading or errors.
 */
package com.ximalaya.kidknowledge.pages.exercise.detail;

import android.view.View;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetail;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

public class ExerciseDetailContract {

    public interface DetailModel extends Model<DetailPresenter> {
        void loadDetail(long examId, ResultCallback2<ExerciseDetailBean> callback);
    }

    public interface DetailView extends BaseView<DetailPresenter> {

        void showDetail(ExerciseDetail detail);
        void showDeletedMessage(String message);

        @Override
        void hideLoading();

        @Override
        void showError(int type, int code, String message, View.OnClickListener clickListener);

        @Override
        void showLoading();
    }

    /**
     * Package-private, so only code in this package can implement it or call loadDetail through
     * it.
     */
    interface DetailPresenter extends Presenter {
        void loadDetail(long exerciseId);
    }


}
