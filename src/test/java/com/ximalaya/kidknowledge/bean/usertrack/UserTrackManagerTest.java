/*
 * Checks the batching of tracked events against the shared local backend. Topic-page openings are
 * recorded through the simple track helper, and the backend's statistics records show when and
 * what was uploaded. The before-method cycles the tracking flag. The test then clears the queue,
 * records ten events, confirms nothing was sent, and records an eleventh.
 */
package com.ximalaya.kidknowledge.bean.usertrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;

import com.ximalaya.kidknowledge.network.UserTrackRetrofitManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

/**
 * The app's user tracks (here: topic pages opened) are queued; ten stay queued, the eleventh sends all eleven to the
 * statistics collector in one upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTrackManagerTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Before
    public void freshServices() {
        // Flips the flag and back: tracking ends as it started, with the setter run once for each
        // state.
        UserTrackRetrofitManager tracks = UserTrackRetrofitManager.UserTrackRetrofitManagerCompanion.getInstance();
        boolean enabled = tracks.isTrackingEnabled();
        tracks.setTrackingEnabled(!enabled);
        tracks.setTrackingEnabled(enabled);
    }

    @Test
    public void eleventhTrackSendsTheQueueToTheCollector() throws Exception {
        // Lets work left over from setup run before the queue is cleared rather than after.
        shadowOf(Looper.getMainLooper()).idle();
        UserTrackManager.Companion.getInstance().clear();
        for (int topic = 501; topic <= 510; topic++) {
            SimpleTrackHelper.getInstance().recordStartTopicContentPage(String.valueOf(topic));
        }
        // Fifty idle-and-sleep rounds, about half a second, give any early upload time to reach
        // the backend before the test asserts that none came.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, backend.get().records("statistics").size());

        SimpleTrackHelper.getInstance().recordStartTopicContentPage("511");
        Screens.waitFor(() -> backend.get().records("statistics").size() != 0);
        JsonArray uploads = backend.get().records("statistics");
        assertEquals(1, uploads.size());
        // The upload's events field holds a JSON array as a string, so it is parsed a second time.
        JsonArray events = JsonParser.parseString(uploads.get(0).getAsJsonObject().get("events").getAsString()).getAsJsonArray();
        // A sorted set of item ids: eleven distinct topics, 501 to 511, show that every queued
        // event was in the one upload; duplicates would not be counted.
        Set<String> topics = new TreeSet<>();
        for (JsonElement event : events) {
            assertEquals("topic", event.getAsJsonObject().getAsJsonObject("props").get("screen_name").getAsString());
            topics.add(event.getAsJsonObject().getAsJsonObject("props").get("item_id").getAsString());
        }
        assertEquals(11, topics.size());
    }
}
