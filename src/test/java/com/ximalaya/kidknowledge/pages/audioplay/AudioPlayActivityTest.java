package com.ximalaya.kidknowledge.pages.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.kidknowledge.widgets.Tempo;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * J15: a signed-in user taps a lesson in its album and it plays; the player screen pauses, resumes, moves to the next
 * and previous lesson, seeks, changes the speed and sets the sleep timer; a paid lesson is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AudioPlayActivityTest {
    @Rule
    public final Screens.Backend backend = Screens.backend().signedIn("13800000002", "secret42");

    @Before
    public void start() {
        onWifiWithLessonsOf(60000);
    }

    /** The device is on Wi-Fi and every lesson's media lasts the given milliseconds. */
    public static void onWifiWithLessonsOf(int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        XmPlayerManager.release();
    }

    private long playingLesson(XmPlayerManager player) {
        return player.getCurrSound() == null ? -1 : player.getCurrSound().getDataId();
    }

    /** Opens the course's album and taps its first lesson. */
    public static CourseAlbumActivity tapFirstLessonOfAlbum(long courseId) {
        Intent album = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album")).putExtra("courseId", courseId);
        CourseAlbumActivity albumScreen = Robolectric.buildActivity(CourseAlbumActivity.class, album).setup().get();
        assertTrue(Screens.waitFor(() -> albumScreen.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) albumScreen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0) != null));
        ((RecyclerView) albumScreen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return albumScreen;
    }

    /** Taps the course's first lesson in its album, then opens the player screen as the play bar does. */
    private AudioPlayActivity openPlayerFromAlbum(XmPlayerManager player) {
        tapFirstLessonOfAlbum(201);
        assertTrue(Screens.waitFor(() -> player.isPlaying() && playingLesson(player) == 3001));

        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))).setup().get();
        Screens.waitFor(() -> screen.findViewById(R.id.tv_play) != null);
        return screen;
    }

    @Test
    public void aLessonFromItsAlbumPlaysAndIsControlledFromThePlayer() {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        screen.findViewById(R.id.tv_play).performClick();
        assertTrue(Screens.waitFor(() -> !player.isPlaying()));
        screen.findViewById(R.id.tv_play).performClick();
        assertTrue(Screens.waitFor(player::isPlaying));

        screen.findViewById(R.id.tv_next).performClick();
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3002 && player.isPlaying()));
        player.seekTo(400);
        assertTrue(Screens.waitFor(() -> player.getPlayCurrPositon() >= 400));

        screen.findViewById(R.id.tv_pre).performClick();
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3001 && player.isPlaying()));
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals(3001, playingLesson(player));
    }

    @Test
    public void theChosenSpeedIsThePlayersTempo() {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        screen.findViewById(R.id.voiceTempoView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseTempoItemViewOneAndHalfTempo).performClick();
        Screens.settle();

        assertEquals(1.5f, player.getTempo(), 0.001f);
        assertTrue(Screens.texts(screen.findViewById(R.id.voiceTempoView)).toString(),
                Screens.texts(screen.findViewById(R.id.voiceTempoView)).contains(Tempo.OneAndHalfTempo.INSTANCE.getShortLabel()));
        assertTrue(player.isPlaying());
    }

    @Test
    public void theSleepTimerPausesWhenItsTimePasses() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        screen.findViewById(R.id.timingView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseTempoItemViewHalfTempo).performClick(); // 15 minutes

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(player.isPlaying());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // its one-second ticks run a little late under Robolectric
        assertFalse(player.isPlaying());
        assertEquals(3001, playingLesson(player));
    }

    @Test
    public void aPaidLessonTheUserHasNotBoughtIsRefused() {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        tapFirstLessonOfAlbum(202);
        Screens.settle();

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal != null && refusal.isShowing());
        assertEquals("您还没有购买该内容", Shadows.shadowOf(refusal).getMessage().toString());
        assertFalse(player.isPlaying());
        assertTrue(playingLesson(player) != 3003);
    }

    @Test
    public void onMobileDataALessonNotDownloadedDoesNotResume() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        screen.findViewById(R.id.tv_play).performClick();
        assertTrue(Screens.waitFor(() -> !player.isPlaying()));

        screen.findViewById(R.id.tv_play).performClick();
        Screens.waitFor(player::isPlaying);
        assertFalse(player.isPlaying());
    }
}
