package com.ximalaya.kidknowledge.pages.exercise.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseItem;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseList;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseListBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * An exercise loaded and handed in through the exercise page's presenter; its model sends the presenter's answer
 * body to the app's exercise endpoints, as the page's model does, and the backend marks each answer by its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHandInTest {
    private LocalBackend backend;
    private ApiService api;
    private final Recorder view = new Recorder();
    private ExerciseListPresenter2 presenter;

    @Before
    public void startAndLogin() throws Exception {
        backend = LocalBackend.start();
        final List<Cookie> jar = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) { jar.addAll(cookies); }
            @Override public List<Cookie> loadForRequest(HttpUrl url) { return jar; }
        }).build();
        api = new Retrofit.Builder().client(client).baseUrl(backend.baseUrl() + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonHelper.getGson()))
                .build().create(ApiService.class);
        Map<String, String> login = new HashMap<>();
        login.put("mobile", "13800000001");
        login.put("password", "pass1234");
        api.pwdLogin(login).blockingGet();
        presenter = new ExerciseListPresenter2(view, new ApiModel());
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void handedInAnswersAreMarkedOneByOne() {
        presenter.loadExercise(601);
        assertEquals(3, view.exercises.questions.size());
        assertNull(view.exercises.questions.get(0).answer);

        HashMap<Long, HashSet<String>> answers = new HashMap<>();
        answers.put(6011L, new HashSet<>(Arrays.asList("A")));
        answers.put(6012L, new HashSet<>(Arrays.asList("C", "A")));
        answers.put(6013L, new HashSet<>(Arrays.asList("T")));
        presenter.submitAnswers(601, answers);

        List<Integer> marks = new ArrayList<>();
        for (ExerciseItem item : view.result.questions) marks.add(item.result);
        assertEquals(Arrays.asList(1, 1, 0), marks);
        assertEquals("F", view.result.questions.get(2).answer);
    }

    @Test
    public void handingInWithoutAnOpenPaperShowsTheExerciseError() {
        HashMap<Long, HashSet<String>> answers = new HashMap<>();
        answers.put(6011L, new HashSet<>(Arrays.asList("A")));
        presenter.submitAnswers(601, answers);

        assertNull(view.result);
        assertEquals(R.string.text_exercise_error, view.message);
    }

    /** The page's model in the form the app's model has (answers and examId as query values), on the app's ApiService. */
    private class ApiModel implements ExerciseListContract.Model {
        @Override
        public void attachPresenter(ExerciseListContract.Presenter presenter) {
        }

        @Override
        public void requestExerciseList(long exerciseId, ResultCallback2<ExerciseListBean> callback) {
            callback.onSuccess(api.getExamPaper(exerciseId).blockingGet());
        }

        @Override
        public void submitAnswerList(long exerciseId, String requestBody, ResultCallback2<ExerciseListBean> callback) {
            Map<String, String> params = new HashMap<>();
            params.put("answers", requestBody);
            params.put("examId", String.valueOf(exerciseId));
            callback.onSuccess(api.getExerciseSubmit(params).blockingGet());
        }

        @Override
        public void requestFinishExercise(long userExamId, ResultCallback2<ExerciseListBean> callback) {
            callback.onSuccess(api.getExamResultDetail(userExamId).blockingGet());
        }
    }

    private static class Recorder implements ExerciseListContract.View2 {
        ExerciseList exercises;
        ExerciseList result;
        int message;

        @Override public void setPresenter(ExerciseListContract.Presenter presenter) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void hideError() { }
        @Override public void showMessage(int resId) { message = resId; }
        @Override public void showErrorMessage(String msg) { }
        @Override public void showError(int type, int icon, String msg, View.OnClickListener onClickListener) { }
        @Override public void showExercises(ExerciseList exerciseList) { exercises = exerciseList; }
        @Override public void showResult(ExerciseList result) { this.result = result; }
    }
}
