package com.ximalaya.kidknowledge.pages.buildteam;

import static org.junit.Assert.assertEquals;

import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.enterpriseInfo.EnterpriseInfoBean;
import com.ximalaya.kidknowledge.bean.team.TeamList;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import org.json.JSONObject;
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

/**
 * A team made the way the create-team page asks for it (an industry picked from the list, the request JSON it
 * builds) and a multi-enterprise user switching to another of their enterprises.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamRegistrationTest {
    private LocalBackend backend;
    private ApiService api;

    @Before
    public void start() throws Exception {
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
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void login(String mobile, String password) {
        Map<String, String> login = new HashMap<>();
        login.put("mobile", mobile);
        login.put("password", password);
        api.pwdLogin(login).blockingGet();
    }

    @Test
    public void aTeamIsCreatedOnceUnderItsName() {
        login("13800000001", "pass1234");
        TeamList industries = api.listIndustries().blockingGet();
        Integer code = industries.getData().get(0).getChildren().get(0).getCode();
        String request = "{\"name\":" + JSONObject.quote("Night \"Owls\"") + ",\"industryId\":" + code + "}";

        UserInfoBean created = api.registerCorp(request).blockingGet();
        assertEquals(0, created.ret);
        assertEquals(1, created.data.adminType);

        UserInfoBean again = api.registerCorp(request).blockingGet();
        assertEquals(-2601, again.ret);
    }

    @Test
    public void aUserSwitchesOnlyToAnEnterpriseOfTheirOwn() {
        login("13800000003", "harbor77");
        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", "2");
        assertEquals(-3, api.switchEnterprise(params).blockingGet().ret);

        params.put("enterpriseId", "1");
        EnterpriseInfoBean switched = api.switchEnterprise(params).blockingGet();
        assertEquals(0, switched.ret);
        assertEquals("Sample Trading Co.", switched.data.name);
        assertEquals(1, api.getUserInfo().blockingFirst().data.enterpriseId);
    }
}
