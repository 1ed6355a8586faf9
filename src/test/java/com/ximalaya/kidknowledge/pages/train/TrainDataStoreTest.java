package com.ximalaya.kidknowledge.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.pages.train.examlist.Exam;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import org.junit.After;
import org.junit.Before;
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

/** The task page's exam list kept by its data store, page by page from the exam task endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrainDataStoreTest {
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

    private static List<Long> ids(List<Object> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items.subList(1, items.size())) ids.add(((Exam) item).getExamId());
        return ids;
    }

    @Test
    public void examPagesAppendAndAnOpenedExamIsDroppedOrMarked() {
        TrainDataStore store = new TrainDataStore();
        store.setExamList(api.listExamTasks(0, 0, 1).blockingGet().getData().toExamList(0, 2));
        List<Object> first = store.loadExamItems();
        assertSame(store.getExamList(), first.get(0));
        assertEquals(List.of(601L), ids(first));

        store.appendExamList(api.listExamTasks(0, 1, 1).blockingGet(), 0);
        assertEquals(List.of(601L, 602L), ids(store.loadExamItems()));

        store.updateExamItem(602, 5, 77);
        Exam marked = (Exam) store.loadExamItems().get(2);
        assertEquals(Integer.valueOf(5), marked.getUserExamResult());
        assertEquals(Long.valueOf(77), marked.getUserExamId());

        store.removeExamItem(601);
        assertEquals(List.of(602L), ids(store.loadExamItems()));

        store.clearExamList(0);
        assertEquals(0, store.loadExamItems().size());
        assertNull(store.getExamList());
    }
}
