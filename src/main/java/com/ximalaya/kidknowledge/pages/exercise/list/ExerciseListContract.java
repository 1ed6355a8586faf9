/*
 * Defines the three roles of the exercise-list screen. The presenter takes user actions (load,
 * submit, finish), each keyed by an exercise id. It asks the model for each one with a
 * ResultCallback2 of ExerciseListBean. It then pushes the outcome to View2 as loading state, a
 * message, an error panel or an ExerciseList.
 */
package com.ximalaya.kidknowledge.pages.exercise.list;

import android.view.View;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseList;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseListBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;

import java.util.HashMap;
import java.util.HashSet;

public interface ExerciseListContract {

    interface View2 extends BaseView<ExerciseListContract.Presenter> {
        @Override
        void showLoading();
        @Override
        void hideLoading();
        void showMessage(int resId);
        void showErrorMessage(String msg);
        @Override
        void showError(int type, int icon, String msg, View.OnClickListener onClickListener);
        void showExercises(ExerciseList exerciseList);
        void showResult(ExerciseList result);
    }

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

        // 获取习题数据
        void loadExercise(long exerciseId);

        // 提交答案
        void submitAnswers(long exerciseId, HashMap<Long, HashSet<String>> answers);

        // 完成习题
        void finishExercise(long exerciseId);
    }


    interface Model extends com.ximalaya.kidknowledge.Model<ExerciseListContract.Presenter> {

        void requestExerciseList(long exerciseId, ResultCallback2<ExerciseListBean> callback);

        /**
         * requestBody is JSON text that the presenter has already built from the answer map, so
         * the model receives a string rather than the map itself.
         */
        void submitAnswerList(long exerciseId, String requestBody, ResultCallback2<ExerciseListBean> callback);

        void requestFinishExercise(long exerciseId, ResultCallback2<ExerciseListBean> callback);
    }
}
