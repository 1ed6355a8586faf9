/*
 * Drives the exercise-list screen: each public action shows loading, issues one model request, and
 * on the callback hides loading and either renders the data or reports an error. A delivered reply
 * whose ret is not 0 is routed into the same onError path as a failed request. Callbacks fetch the
 * view again, because it may be gone when the reply arrives. Codes -2006 and -2007 show the
 * returned msg as-is, and other failures show a generic error; loading and finishing also get a
 * retry action.
 */
package com.ximalaya.kidknowledge.pages.exercise.list;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseListBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.HashSet;

public class ExerciseListPresenter2 extends BasePresenter<ExerciseListContract.View2, ExerciseListContract.Model> implements ExerciseListContract.Presenter {

    public ExerciseListPresenter2(ExerciseListContract.View2 view, ExerciseListContract.Model model) {
        super(view, model);
    }

    /**
     * Nothing happens on start; loading begins only when loadExercise is called.
     */
    @Override
    public void start() {

    }

    @Override
    public void loadExercise(long exerciseId) {

        final ExerciseListContract.View2 view = getView();
        // With no view there is nothing to show progress or results on, so the request is not made
        // at all.
        if (view == null) {
            return;
        }
        view.showLoading();

        getModel().requestExerciseList(exerciseId, new ResultCallback2<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {

                // The view is read again rather than captured, since it may have detached while
                // the request was in flight; a null view drops the reply.
                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                if (data.ret == 0) {

                    view.hideLoading();
                    view.showExercises(data.data);
                } else {
                    // A non-zero ret in a delivered reply is handled exactly like a failed
                    // request, so both cases share the error display below.
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int ret, String msg) {

                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                view.hideLoading();

                // These two codes display the returned msg text directly; every other code shows
                // the generic error panel instead.
                if (ret == -2006 || ret == -2007) {
                    view.showErrorMessage(msg);
                } else {
                    view.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reruns the whole load with the same id, including showing the
                            // loading state again.
                            loadExercise(exerciseId);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void submitAnswers(long exerciseId, HashMap<Long, HashSet<String>> answers) {

        final ExerciseListContract.View2 view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();

        Gson gson = JsonHelper.INSTANCE.getGson();
        JsonObject body = new JsonObject();

        JsonArray answerList = new JsonArray();
        // Builds {"answerList":[{"questionId":..,"answer":".."},...]}. For example, question 5
        // with keys A and C gives {"questionId":5,"answer":"A,C"}, with key order following the
        // set's iteration order.
        for (HashMap.Entry<Long, HashSet<String>> entry : answers.entrySet()) {

            JsonObject answerSubList = new JsonObject();
            answerSubList.addProperty("questionId", entry.getKey());

            HashSet<String> hashSet = entry.getValue();
            StringBuilder sb = new StringBuilder();
            for (String answerKey : hashSet) {
                sb.append(answerKey);
                sb.append(",");
            }
            // Drops the comma appended after the last key, turning "A,C," into "A,C".
            sb = sb.delete(sb.length() - 1, sb.length());
            answerSubList.addProperty("answer", sb.toString());

            answerList.add(answerSubList);
        }
        body.add("answerList", answerList);

        getModel().submitAnswerList(exerciseId, gson.toJson(body), new ResultCallback2<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {

                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                if (data.ret == 0) {

                    view.hideLoading();
                    view.showResult(data.data);

                } else {
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int ret, String msg) {

                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                view.hideLoading();

                if (ret == -2006 || ret == -2007) {
                    view.showErrorMessage(msg);
                } else {
                    // Submission failures show a short message rather than an error panel, so no
                    // retry action is offered here.
                    view.showMessage(R.string.text_exercise_error);
                }
            }
        });
    }

    @Override
    public void finishExercise(long exerciseId) {

        final ExerciseListContract.View2 view = getView();
        if (view == null) {
            return;
        }
        view.showLoading();

        getModel().requestFinishExercise(exerciseId, new ResultCallback2<ExerciseListBean>() {
            @Override
            public void onSuccess(ExerciseListBean data) {

                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                if (data.ret == 0) {

                    view.hideLoading();

                    // The reply's result field is overwritten with 1 regardless of what came back,
                    // before the list is rendered through showExercises.
                    data.data.result = 1;
                    view.showExercises(data.data);
                } else {
                    onError(data.ret, data.msg);
                }
            }

            @Override
            public void onError(int ret, String msg) {

                ExerciseListContract.View2 view = getView();
                if (view == null) {
                    return;
                }

                view.hideLoading();

                if (ret == -2006 || ret == -2007) {
                    view.showErrorMessage(msg);
                } else {
                    view.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the finish request with the same id.
                            finishExercise(exerciseId);
                        }
                    });
                }
            }
        });
    }

}
