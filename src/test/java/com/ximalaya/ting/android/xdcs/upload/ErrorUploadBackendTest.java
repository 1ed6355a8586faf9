package com.ximalaya.ting.android.xdcs.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.xmlog.XmLog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the user has agreed to the terms the app starts its SDKs: an error report goes to the error collector gzipped
 * and is stored with its send time, and a logged entry goes to the log collector with the app's common params.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorUploadBackendTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void reportedErrorAndLoggedEntryReachTheCollectors() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.agreeToTerms(1);
        KidUtils.initSdksIfAgreed();
        ErrorUploadManager.getInstance().reportError("VideoCourseActivity", "decoder failed");
        XmLog.log("play", "error", "{\"trackId\":7}");

        JsonObject event = awaitRecord("errors");
        assertEquals("ERROR", event.get("type").getAsString());
        assertEquals("decoder failed", event.getAsJsonObject("props").get("exceptionReason").getAsString());
        assertTrue(event.has("sendTime"));
        JsonObject log = awaitRecord("logs");
        assertEquals(7, log.getAsJsonObject("logStr").get("trackId").getAsInt());
        assertEquals(app.getPackageName(), log.getAsJsonObject("common").get("appId").getAsString());
    }

    /** The main looper runs meanwhile: the uploads' cookie waits for the cookie service's connection. */
    private static JsonObject awaitRecord(String of) {
        assertTrue("nothing stored in " + of, Screens.waitFor(() -> backend.get().records(of).size() > 0));
        return backend.get().records(of).get(0).getAsJsonObject();
    }
}
