package com.ximalaya.ting.android.xmtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * With the app pointed at the local backend and tracing set up as the main screen does for its user, the trace config is
 * downloaded from the backend; a click on a view it names (the close button of the trace settings dialog, whose click
 * is woven to PluginAgent) becomes a click event with the config's name and metaId; it is stored and gzip-posted to the
 * collector.
 */
@RunWith(RobolectricTestRunner.class)
public class TracedClickUploadTest {

    @Rule
    public final Screens.Backend backend = Screens.backend();

    @Test
    public void tracedClickReachesTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen sets tracing up for the user who signs in (once the app's start has bound its services).
        shadowOf(Looper.getMainLooper()).idle();
        Screens.start(new Intent(app, MainActivity.class));
        Screens.signIn("13800000001", "pass1234");
        assertTrue(Screens.waitFor(() -> TraceApi.getInstance().getConfig() != null));
        // the trace config (the backend's, which names the close button below) is downloaded once tracing is set up
        assertTrue(Screens.waitFor(() -> TraceApi.getInstance().getConfigData() != null
                && TraceApi.getInstance().getConfigData().configModels != null));
        TraceApi.getInstance().getConfig().setMaxQueueSize(1);
        awaitEventThread();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TraceApi.getInstance().showTraceSettingDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("trace_menu_dialog");
        // The woven page hook tags the page root with its class and layout, as in the app's screens.
        PluginAgent.tagPageRoot(dialog, activity, dialog.getView(), R.layout.trace_debug_menu_dialog);
        View close = dialog.getView().findViewById(R.id.trace_tv_close_dialog);

        close.performClick();

        JsonObject event = awaitCollected("closeTraceMenu");
        assertEquals("closeTraceMenu", event.get("serviceId").getAsString());
        assertEquals(3101, event.get("metaId").getAsInt());
        assertEquals(7, event.get("dataId").getAsInt());
        assertEquals("close", event.getAsJsonObject("props").get("item").getAsString());
    }

    private static void awaitEventThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        TraceApi.getInstance().getHandler().post(latch::countDown);
        latch.await(Screens.WAIT.toMillis(), TimeUnit.MILLISECONDS);
    }

    /** Polls the collector until an event of the service arrives (others, such as the start-up event, come too). */
    private JsonObject awaitCollected(String serviceId) {
        JsonObject[] event = new JsonObject[1];
        Screens.waitFor(() -> {
            JsonElement data;
            try (InputStream in = new URL(backend.get().baseUrl() + "/__test/traceEvents").openStream()) {
                data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("data");
                if (data != null && data.isJsonArray()) {
                    for (JsonElement e : (JsonArray) data) {
                        if (serviceId.equals(e.getAsJsonObject().get("serviceId").getAsString())) {
                            return (event[0] = e.getAsJsonObject()) != null;
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return false;
        });
        assertNotNull(serviceId + " did not reach the collector", event[0]);
        return event[0];
    }
}
