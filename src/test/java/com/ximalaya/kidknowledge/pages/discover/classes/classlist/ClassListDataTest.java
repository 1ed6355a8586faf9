package com.ximalaya.kidknowledge.pages.discover.classes.classlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2;
import com.ximalaya.kidknowledge.network.ApiService;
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

/** The class list page's data, filled page by page from the classes endpoint at the offset it gives. */
@RunWith(RobolectricTestRunner.class)
public class ClassListDataTest {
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
    public void nextPageStartsAtTheHeldCountUntilAllClassesAreHeld() {
        ClassListData data = new ClassListData();
        assertEquals(0, data.getCount());
        assertTrue(data.copyClasses().isEmpty());

        data.setListBean(api.listClassesV2(data.getCount(), 1).blockingGet().getData());
        assertEquals(1, data.getCount());
        assertFalse(data.isAllLoaded());

        data.getListBean().getDataList().addAll(api.listClassesV2(data.getCount(), 1).blockingGet().getData().getDataList());
        assertTrue(data.isAllLoaded());
        List<String> names = new ArrayList<>();
        for (ClassBeanV2 one : data.copyClasses()) names.add(one.getClassName());
        assertEquals(List.of("Spring managers", "Sales onboarding"), names);
    }
}
