package com.ximalaya.ting.android.configurecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.configurecenter.api.Signer;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The config center fetching a group from the local backend, its answer checked with the app's signature. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void fetchesTheChatRoomLoginConstantsFromTheBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigCenter center = ConfigCenter.getInstance();
        center.init(app, new Signer() {
            @Override
            public String sign(Map<String, String> params) {
                return EncryptUtil.getInstance(app).signRecordParamsAlt(app, params);
            }

            @Override
            public void logEvent(String type, String subType, Map<String, Object> properties) {
            }

            @Override
            public Map<String, String> getQueryParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getBodyParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        });
        center.fetchConfigs(app, "constants");
        long end = System.currentTimeMillis() + 10_000;
        while (center.getString("constants", "liveChatLoginHostProduct", null) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("config not fetched");
            Thread.sleep(20);
        }

        String login = center.requireString("constants", "liveChatLoginHostProduct")
                + center.requireString("constants", "liveChatLoginPath");
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(login + "?appId=1&roomId=7&userId=1001").build()).execute()) {
            String body = response.body().string();
            assertTrue(body, body.contains("\"chatId\":7"));
        }
        assertEquals("/chatroom/login", center.getString("constants", "liveChatLoginPath", null));
    }
}
