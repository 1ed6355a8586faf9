package com.ximalaya.kidknowledge.service.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryActivity;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyTabBookFragment;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** While a lesson plays, its play record and the learning time reach the backend; the study history shows the course; a played book keeps its record and plays again from the studied books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", instrumentedPackages = "com.ximalaya.kidknowledge.service.record") // its clock is Robolectric's
public class PlayRecordServiceTest {
    @Rule
    public final Screens.Backend backend = Screens.backend().signedIn("13800000002", "secret42");

    @Before
    public void start() {
        AudioPlayActivityTest.onWifiWithLessonsOf(600_000);
    }

    /** From the main screen (which starts the app's audio service), the album's first lesson plays. */
    private XmPlayerManager playFirstLessonFromTheStart() throws Exception {
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivityTest.tapFirstLessonOfAlbum(201);
        assertTrue(Screens.waitFor(() -> player.isPlaying() && player.getCurrSound().getDataId() == 3001));
        return player;
    }

    /** Lets the time pass on Robolectric's clock, second by second, with the app's worker threads running. */
    private static void pass(Duration time) throws InterruptedException {
        for (long s = 0; s < time.getSeconds(); s++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    /** The next lesson, as the player screen's button moves to it. */
    private static void next(XmPlayerManager player) {
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))).setup().get();
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.tv_next) != null));
        screen.findViewById(R.id.tv_next).performClick();
        assertTrue(Screens.waitFor(() -> player.getCurrSound().getDataId() == 3002));
    }

    private JsonObject own(String of, String key, long id) {
        for (JsonElement e : backend.get().records(of)) {
            JsonObject one = e.getAsJsonObject();
            if (one.has("uid") && one.get("uid").getAsLong() == 1002 && one.has(key) && one.get(key).getAsLong() == id) {
                return one;
            }
        }
        return null;
    }

    /** The learning time of lesson 3001 in the user's synced study records (seconds), or -1. */
    private int learnedSeconds() {
        for (JsonElement e : backend.get().records("learnRecords")) {
            for (JsonElement l : JsonParser.parseString(e.getAsJsonObject().get("records").getAsString()).getAsJsonObject().getAsJsonArray("lessons")) {
                if (l.getAsJsonObject().get("lessonId").getAsLong() == 3001) {
                    return l.getAsJsonObject().get("studyTime").getAsInt();
                }
            }
        }
        return -1;
    }

    /** The learning time counts only while the lesson plays: the five paused minutes are left out. */
    @Test
    public void whileALessonPlaysItsRecordAndLearningTimeReachTheBackend() throws Exception {
        XmPlayerManager player = playFirstLessonFromTheStart();
        pass(Duration.ofMinutes(1));
        player.pause();
        pass(Duration.ofMinutes(5));
        player.play();
        pass(Duration.ofMinutes(1));

        assertTrue(Screens.waitFor(() -> own("records", "lessonId", 3001) != null && own("studyTimes", "lessonId", 3001) != null));
        assertEquals(201, own("records", "lessonId", 3001).get("courseId").getAsLong());
        assertTrue(own("studyTimes", "lessonId", 3001).get("studyTime").getAsInt() >= 58);

        next(player);
        assertTrue(Screens.waitFor(() -> learnedSeconds() >= 0));
        assertTrue(String.valueOf(learnedSeconds()), Math.abs(learnedSeconds() - 120) <= 3);

        // the study history lists the course once, at the share of its three lessons heard (the first whole)
        assertTrue(Screens.waitFor(() -> own("records", "lessonId", 3002) != null));
        View history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), StudyHistoryActivity.class)).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(history).contains("Team leadership basics")));
        List<String> shown = Screens.texts(history);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Team leadership basics"));
        assertTrue(shown.toString(), shown.contains("已学习 33%") || shown.contains("已学习 67%"));
    }

    /** A book tapped in the book list plays, and its play record reaches the backend. */
    @Test
    public void aBookPlayedFromTheBookListKeepsItsRecord() throws Exception {
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        View books = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list")).putExtra("categoryId", 11)).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(books).contains("The effective manager")));
        Screens.tapRow(books, "The effective manager");
        assertTrue(Screens.waitFor(() -> player.isPlaying() && player.getCurrSound().getDataId() == 401));
        pass(Duration.ofMinutes(1));
        assertTrue(Screens.waitFor(() -> own("bookRecords", "bookId", 401) != null));

        // tapped in the studied books (study_book), it plays again
        player.stop();
        View studied = Robolectric.buildActivity(com.ximalaya.kidknowledge.pages.studyhistory.StudyHistoryActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bily://study_book")).putExtra("_fragment", StudyTabBookFragment.class)).setup().get().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(studied).contains("The effective manager")));
        Screens.tapRow(studied, "The effective manager");
        assertTrue(Screens.waitFor(() -> player.isPlaying() && player.getCurrSound().getDataId() == 401));
    }
}
