package com.ximalaya.kidknowledge.bean.exam.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** An exam paper read by the app's problem factory, answered through its answer objects and scored by the backend's key. */
@RunWith(RobolectricTestRunner.class)
public class ExamPaperScoringTest {
    private static LocalBackend backend;
    private static ApiService api;

    @BeforeClass
    public static void startAndLogin() throws Exception {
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
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    private static void choose(Problem problem, String... names) {
        ChooseProblemAnswer answer = (ChooseProblemAnswer) problem.getAnswer();
        for (ChooseProblemAnswer.ChooseItem item : answer.getAllItems()) {
            for (String name : names) if (name.equals(item.getName())) answer.selectItem(item);
        }
    }

    /** The answer body Exam.submit sends: {"answerList":[{"answer":"A,C","questionId":"12"}]}. */
    private static String answers(Problem[] problems) {
        JsonArray list = new JsonArray();
        for (Problem p : problems) {
            StringBuilder sb = new StringBuilder();
            for (ChooseProblemAnswer.ChooseItem item : ((ChooseProblemAnswer) p.getAnswer()).getSelectedItems()) {
                sb.append(sb.length() == 0 ? "" : ",").append(item.getName());
            }
            JsonObject item = new JsonObject();
            item.addProperty("answer", sb.toString());
            item.addProperty("questionId", String.valueOf(p.getId()));
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("answerList", list);
        return body.toString();
    }

    @Test
    public void submittedAnswersAreScoredAgainstTheKeyAndReviewedPerQuestion() {
        JsonObject paper = api.startExam(601).blockingGet().getAsJsonObject("data");
        long userExamId = paper.get("userExamId").getAsLong();
        Problem[] problems = new Problem.Factory().covertAll(paper.getAsJsonArray("questions")).blockingGet();
        assertEquals(3, problems.length);
        choose(problems[0], "A");
        choose(problems[1], "A");
        choose(problems[2], "F");

        JsonObject scored = api.submitAnswers(userExamId, answers(problems)).blockingGet().getAsJsonObject("data");
        assertEquals(60f, scored.get("userScore").getAsFloat(), 0f);
        assertEquals(1, scored.get("userExamResult").getAsInt());

        JsonObject result = api.getExamResult(userExamId, true).blockingGet().getAsJsonObject("data");
        Problem[] reviewed = new Problem.Factory().covertAll(result.getAsJsonArray("questions")).blockingGet();
        assertTrue(reviewed[0].getKey().isCorrect());
        assertFalse(reviewed[1].getKey().isCorrect());
        assertTrue(reviewed[2].getKey().isCorrect());
        assertEquals(-1003, api.submitAnswers(userExamId, answers(problems)).blockingGet().get("ret").getAsInt());
    }
}
