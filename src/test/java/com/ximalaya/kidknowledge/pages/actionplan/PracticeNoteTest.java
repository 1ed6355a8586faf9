package com.ximalaya.kidknowledge.pages.actionplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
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

/** A stage chosen and a practice note posted through the app's action-plan API, read back as the plan screens read it. */
@RunWith(RobolectricTestRunner.class)
public class PracticeNoteTest {
    private LocalBackend backend;
    private ApiService api;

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
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void practiceNoteIsAddedToThePlanAndFinishesTheStage() {
        assertEquals(0, api.chooseStageOption(902, 9021).blockingGet().ret);
        List<Long> doing = new ArrayList<>();
        for (StageBean stage : api.listUserStages().blockingGet().data.doing) doing.add(stage.stageId);
        assertTrue(doing.contains(902L));

        assertEquals(0, api.addPractice(902, 9021, "Told Lin the demo was clear", Collections.<String>emptyList())
                .blockingFirst().ret);

        StageDetailDataBean detail = api.getStageDetail(902).blockingGet().data;
        assertEquals(2, detail.userStatus);
        assertEquals(9021, detail.userOptionId);
        assertEquals("Told Lin the demo was clear", detail.userPractices.get(0).content);
        assertEquals("Lin Mei", detail.userPractices.get(0).user.realName);
        assertEquals(902, api.listUserStages().blockingGet().data.done.get(0).stageId);
    }
}
