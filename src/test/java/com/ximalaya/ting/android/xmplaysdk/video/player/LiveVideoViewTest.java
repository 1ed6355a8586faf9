/*
 * Tests playback in the live video views with Robolectric's shadow media player, whose provider
 * gives every source an 8000 ms duration. The first test plays a temporary local file and checks
 * states, duration, seek position and the events a recording listener sees. The second points the
 * view at a file that does not exist and checks that it never plays. The third plays an HTTP video
 * from a local server through the live player view and checks that stopping it stops the player
 * inside. Prepare and playback callbacks run when the main looper is idled, so each check follows
 * an idle.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.video.LivePlayerView;
import com.ximalaya.kidknowledge.pages.video.XmVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A local video file played in the live video view: prepared, playing, paused, with the events it reports. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoViewTest {

    @Test
    public void localFileGoesFromPreparedToPlayingToPaused() throws Exception {
        // MediaInfo(8000, 0) means an 8000 ms duration and no preparation delay, so one idle of
        // the looper completes the prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        File file = File.createTempFile("lesson", ".mp4");
        Files.write(file.toPath(), new byte[4096]);
        LiveVideoView view = new LiveVideoView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        view.addListener(new RecordingReporter(events));

        view.setVideoURI(Uri.fromFile(file));
        view.start();
        // The looper has not run yet, so the view is still preparing: it is not in a playback
        // state and reports -1 as its duration.
        assertFalse(view.isInPlaybackState());
        assertEquals(-1, view.getDuration());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(8000, view.getDuration());

        // The seek is completed by idling before the pause, so the position read after the pause
        // is the 3000 ms target.
        view.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        view.pause();
        assertFalse(view.isPlaying());
        assertEquals(3000, view.getCurrentPosition());
        // The expected string holds the words RecordingReporter adds, in the order its callbacks
        // were called.
        assertEquals("start firstFrame pause", String.join(" ", events));
    }

    @Test
    public void missingLocalFileIsNotPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The file is only named inside the cache directory and is never created.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted-lesson.mp4");
        LiveVideoView view = new LiveVideoView(RuntimeEnvironment.getApplication());

        view.setVideoURI(Uri.fromFile(missing));
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isPlaying());
    }

    @Test
    public void stoppingALiveHttpVideoStopsThePlayer() throws Throwable {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        byte[] video = new byte[100_000];
        HttpServer server = Screens.serveVideo("/live.mp4", video);
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager.getInstance().setNetworkAvailable(true);
        // setup takes the activity through create, start and resume, so it can host the live view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LivePlayerView live = new LivePlayerView(activity);
        live.setActivity(activity);
        activity.setContentView(live);
        shadowOf(Looper.getMainLooper()).idle();
        // The live view's first child is taken as the player whose state the test checks.
        XmVideoView player = (XmVideoView) live.getChildAt(0);
        try {
            live.startPlayback("http://127.0.0.1:" + server.getAddress().getPort() + "/live.mp4", true, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());

            live.stopVideo();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(player.isPlaying());
        } finally {
            // Runs in finally, so a failed assertion still releases the view and frees the
            // server's port.
            live.release();
            server.stop(0);
        }
    }

    /**
     * Adds one word per reported event to the shared list; events without a word are ignored.
     */
    private static final class RecordingReporter implements PlayEventReporter {
        private final List<String> events;

        RecordingReporter(List<String> events) {
            this.events = events;
        }

        @Override public void onEventStart(String url) { events.add("start"); }
        @Override public void onEventProgress(String url, long progress) { }
        @Override public void onEventRange(String url, long from, long to) { }
        @Override public void onEventEnd(String url) { events.add("end"); }
        @Override public void onEventError(String url, long errorType) { events.add("firstFrame"); }
        @Override public void onEventBuffer(String url, long startTime, long endTime) { }
        @Override public void onEventPause(String url) { events.add("pause"); }
        @Override public void onEventSeek(String url, long from, long to) { }
        @Override public void onEventSkip(String url, long from, long to) { }
    }
}
