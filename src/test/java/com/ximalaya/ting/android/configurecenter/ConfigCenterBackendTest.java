/*
 * Initialises the config center with the app's provider, fetches the "constants" group from the
 * local backend, and polls until one of its values can be read. It joins two fetched values into a
 * chat-room login URL and checks that the backend answers it. It then shows that the backend's
 * answer to a wrongly signed batch diff parses to null.
 */
package com.ximalaya.ting.android.configurecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.AppConfigProvider;
import com.ximalaya.ting.android.configurecenter.model.Config;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The config center fetching a group from the local backend, its answer checked with the app's signature. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterBackendTest {
    /**
     * A class rule, so one backend serves every test in the class.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void fetchesTheChatRoomLoginConstantsFromTheBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigCenter center = ConfigCenter.getInstance();
        // the app's own signer: its client parameters, signed, with its cookie
        center.init(app, new AppConfigProvider(app));
        center.fetchConfigs(app, "constants");
        // The fetch is not awaited here; the poll waits until a value of the group can be read,
        // and the assertion fails if the wait ends first.
        assertTrue("config not fetched", Screens.waitFor(() -> center.getString("constants", "liveChatLoginHostProduct", null) != null));

        // Host and path are joined exactly as fetched, so the URL is right only if both values
        // came from the backend.
        String login = center.requireString("constants", "liveChatLoginHostProduct")
                + center.requireString("constants", "liveChatLoginPath");
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(login + "?appId=1&roomId=7&userId=1001").build()).execute()) {
            String body = response.body().string();
            assertTrue(body, body.contains("\"chatId\":7"));
        }
        assertEquals("/chatroom/login", center.getString("constants", "liveChatLoginPath", null));

        // a diff signed wrongly is refused, in the error form the app drops
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(backend.get().baseUrl() + "/football-portal/diff3/batch?appId=88&groupNames=constants&signature=0000")
                .post(RequestBody.create(MediaType.get("application/json"), "[]")).build()).execute()) {
            // The parser gets the same provider that signed the fetch, and it must drop the
            // refusal, giving null rather than a config.
            assertNull(Config.parseBatchDiffData(response.body().string(), new AppConfigProvider(app)));
        }
    }
}
