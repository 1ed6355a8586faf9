package com.ximalaya.kidknowledge.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonBean;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.error.ServerErrorCode;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The app's ApiService, built by its ApiClient (PassportRetrofitManager), against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();
    private static ApiService api;

    @Before
    public void makeApi() {
        api = PassportRetrofitManager.ApiClientHolder.getInstance().getRetrofit().create(ApiService.class);
    }

    @Test
    public void lessonListPagesAndFiltersByCourse() {
        ListLessonBean first = api.listLessons(201, 0, 1, 0, 0).blockingGet();
        ListLessonBean second = api.listLessons(201, 1, 1, 0, 0).blockingGet();
        assertEquals(0, first.ret);
        assertEquals(2, first.data.totalCount);
        assertEquals("What a leader does", first.data.dataList.get(0).title);
        assertEquals("Giving feedback", second.data.dataList.get(0).title);
        assertEquals(1, api.listLessons(203, 0, 10, 0, 0).blockingGet().data.totalCount);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsErrorCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000001");
        params.put("password", "wrong");
        UserInfoBean refused = api.pwdLogin(params).blockingGet();
        assertSame(ServerErrorCode.WrongMobileNumberOrPassword.INSTANCE, ServerErrorCode.Companion.getErrorByCode(refused.ret));
        assertEquals(ServerErrorCode.WrongMobileNumberOrPassword.INSTANCE.getDescription(), refused.msg);
        assertNull(refused.data);

        params.put("password", "pass1234");
        UserInfoBean user = api.pwdLogin(params).blockingGet();
        assertEquals(0, user.ret);
        assertEquals(1001, user.data.uid);
        assertNotEquals(null, user.data.token);
        assertFalse(user.data.vip.status == 1);
    }

    @Test
    public void loginOnlyRequestWithoutCookieGetsNotLogin() {
        UserInfoBean answer = api.getUserInfo().blockingFirst();
        assertSame(ServerErrorCode.NotLogin.INSTANCE, ServerErrorCode.Companion.getErrorByCode(answer.ret));
    }
}
