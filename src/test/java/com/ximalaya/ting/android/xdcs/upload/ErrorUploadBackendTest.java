package com.ximalaya.ting.android.xdcs.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;

/** An error report goes to the collector gzipped and is stored there with its send time. */
@RunWith(RobolectricTestRunner.class)
public class ErrorUploadBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void reportedErrorIsStoredByTheCollector() throws Exception {
        ErrorUploadManager.getInstance().setConfig(new UploadConfig() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getUrl() {
                return backend.get().baseUrl() + "/api/v1/realtime";
            }

            @Override
            public OkHttpClient getHttpClient() {
                return new OkHttpClient();
            }

            @Override
            public RequestCustomizer getRequestCustomizer() {
                return null;
            }
        });
        ErrorUploadManager.getInstance().reportError("VideoCourseActivity", "decoder failed");

        long end = System.currentTimeMillis() + 10_000;
        JsonArray stored;
        while ((stored = backend.get().records("xdcsEvents")).size() == 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("nothing stored");
            Thread.sleep(20);
        }
        JsonObject event = stored.get(0).getAsJsonObject();
        assertEquals("ERROR", event.get("type").getAsString());
        assertEquals("decoder failed", event.getAsJsonObject("props").get("exceptionReason").getAsString());
        assertEquals(1, stored.size());
        assertTrue(event.has("sendTime"));
    }
}
