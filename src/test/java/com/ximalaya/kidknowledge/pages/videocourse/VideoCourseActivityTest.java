package com.ximalaya.kidknowledge.pages.videocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.kidknowledge.pages.video.LivePlayerView;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A video lesson opened as its course album opens it (bily://videoplayer) plays from the backend's address; pause,
 * seek, another lesson chosen from its list, full screen and turn; past a sold course's free sample, its lessons are locked.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCourseActivityTest {
    @Rule
    public final Screens.Backend backend = Screens.backend();

    /** Course 202 (sold, bought by nobody) as video lessons: its first a free sample, a second one locked. */
    @BeforeClass
    public static void aSoldVideoCourse() throws IOException {
        Path data = Files.createTempFile("data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/backend/data.json")).replace(
                "\"Agendas that work\", \"mediaType\": 1, \"duration\": 1, \"index\": 1, \"paid\": true}",
                "\"Agendas that work\", \"mediaType\": 2, \"duration\": 1, \"index\": 1, \"paid\": false, \"isSample\": 1}, "
                        + "{\"lessonId\": 3903, \"courseId\": 202, \"title\": \"Minutes that matter\", \"mediaType\": 2, \"duration\": 1, \"index\": 2}"));
        System.setProperty(LocalBackend.DATA_PROPERTY, data.toString());
    }

    @AfterClass
    public static void usualData() {
        System.clearProperty(LocalBackend.DATA_PROPERTY);
    }

    @Before
    public void mediaLength() {
        AudioPlayActivityTest.onWifiWithLessonsOf(60_000);
    }

    @Test
    public void lessonOpenedFromItsAlbumPlaysPausesAndSeeks() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer"));
        intent.putExtra("lessonId", 3002L);
        intent.putExtra("courseId", 201L);
        intent.putExtra("totalCount", 2);
        intent.putExtra("type", true);
        ActivityController<VideoCourseActivity> screen = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup();
        VideoCourseActivity activity = screen.get();
        TextView title = activity.findViewById(R.id.video_course_title);
        VideoPlayerControl player = activity.getVideoPlayer();
        VideoController controller = player.getVideoController();

        waitFor(controller::isPlayingSafely);
        assertEquals("Giving feedback", title.getText().toString());
        assertTrue(player.getVideoSource().url.startsWith(backend.get().baseUrl() + "/media/lessons-3002.mp4"));
        assertEquals(60_000, player.getDuration());

        player.seekTo(30_000);
        waitFor(() -> player.getCurrentPosition() >= 30_000);
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.video_iv_play);
        waitFor(() -> !controller.isPlayingSafely());
        assertFalse(controller.isPlayingSafely());
        assertTrue(player.getCurrentPosition() >= 30_000);
        assertTrue("on Wi-Fi the video cache fetches", VideoCacheManager.getInstance().isNetworkAvailable());

        // played again, choosing the list's second lesson while the first plays plays it
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.video_iv_play);
        waitFor(controller::isPlayingSafely);
        // the headset's play/pause key pauses it, and pressed again plays it
        View playerView = (View) player;
        playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(controller.isPlayingSafely());
        playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(controller::isPlayingSafely);
        RecyclerView lessons = activity.findViewById(R.id.video_course_lessons);
        waitFor(() -> lessons.findViewHolderForAdapterPosition(1) != null);
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> player.getVideoSource().url.startsWith(backend.get().baseUrl() + "/media/lessons-3009.mp4") && controller.isPlayingSafely());
        assertEquals("Coaching a peer", title.getText().toString());

        // full screen asks for landscape; the turn keeps the same screen and its player
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_switch_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(activity, turn(screen, "+land", Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(VideoShowState.LandscapeFull, activity.getShowState());
        assertSame(player, activity.getVideoPlayer());
        // in full screen the picture fills the window, with the title and the lesson list put aside
        View picture = activity.findViewById(R.id.video_course_player);
        View window = activity.getWindow().getDecorView();
        waitFor(() -> !picture.isLayoutRequested());
        assertTrue(window.getWidth() > window.getHeight());
        assertEquals(window.getWidth(), picture.getWidth());
        assertEquals(window.getHeight(), picture.getHeight());
        assertFalse(title.isShown() || lessons.isShown());
        // and the player's controls turn to their full-screen form: the lesson's title over the picture
        assertEquals(View.VISIBLE, controller.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.video_tv_title).getVisibility());
        assertEquals("Coaching a peer", ((TextView) controller.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.video_tv_title)).getText().toString());
    }

    /** Taps one of the player's controls as a finger does, first tapping the picture to show them when they have hidden. */
    private static void tapControl(VideoController controller, int id) {
        if (controller.findViewById(id) == null || !controller.findViewById(id).isShown()) {
            Screens.tap(controller);
        }
        Screens.tap(controller.findViewById(id));
    }

    @Test
    public void pastItsSampleASoldCoursesLessonShowsItsLock() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer")).putExtra("lessonId", 3003L).putExtra("courseId", 202L);
        VideoCourseActivity activity = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup().get();
        RecyclerView lessons = activity.findViewById(R.id.video_course_lessons);
        waitFor(() -> lessons.findViewHolderForAdapterPosition(1) != null);
        View row = lessons.findViewHolderForAdapterPosition(1).itemView;
        ImageView lock = row.findViewById(R.id.appcompatImageViewLockVideo);
        assertTrue(lock.isShown() && lock.getWidth() > 0 && row.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
    }

    /** A quality picked while the lesson plays shows its hint over the picture: 正在切换至高清模式. */
    @Test
    public void qualityPickedShowsItsSwitchHint() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer")).putExtra("lessonId", 3002L).putExtra("courseId", 201L);
        VideoController controller = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup().get().getVideoPlayer().getVideoController();
        waitFor(controller::isPlayingSafely);
        controller.onSeekQuality("高清");
        assertTrue(Screens.texts(controller).toString(), Screens.texts(controller).contains("正在切换至高清模式"));
    }

    /** Runs the main looper, letting its clock pass, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", Screens.waitFor(condition));
    }

    /** In full screen the landscape guide shows its word and goes at the first tap; 返回 lies uncovered there and turned back. */
    @Test
    public void fullScreenGuideShowsAndBackStaysUncovered() {
        // a user who has not seen the guide (the app's preference helper keeps an earlier test's store)
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("has_guide_shown", false);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://videoplayer")).putExtra("lessonId", 3002L).putExtra("courseId", 201L);
        ActivityController<VideoCourseActivity> screen = Robolectric.buildActivity(VideoCourseActivity.class, intent).setup();
        VideoController controller = screen.get().getVideoPlayer().getVideoController();
        waitFor(controller::isPlayingSafely);
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_switch_orientation);
        turn(screen, "+land", Configuration.ORIENTATION_LANDSCAPE);

        PopupWindow guide = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing() && !Screens.texts(guide.getContentView()).isEmpty());
        Screens.tap(guide.getContentView());
        assertFalse(guide.isShowing());
        assertBackUncovered(controller);
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_switch_orientation);
        turn(screen, "+port", Configuration.ORIENTATION_PORTRAIT);
        assertBackUncovered(controller);
    }

    /**
     * A live's small player shows its controls at the first frame and hides them five seconds later, its clock running on;
     * a tap on the picture shows them again with the clock still counting, and they hide by themselves again.
     */
    @Test
    public void liveControlsHideAndShowAgainWhileTheClockRuns() throws Throwable {
        HttpServer server = Screens.serveVideo("/live.mp4", new byte[100_000]);
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager.getInstance().setNetworkAvailable(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LivePlayerView live = new LivePlayerView(activity);
        live.setActivity(activity);
        activity.setContentView(live);
        try {
            live.setTime(100);
            live.startPlayback("http://127.0.0.1:" + server.getAddress().getPort() + "/live.mp4", true, 2);
            View controls = live.findViewById(R.id.live_video_small);
            View bar = controls.findViewById(R.id.layout_bottom);
            TextView clock = controls.findViewById(R.id.tv_current);
            waitFor(live::isPlaying);
            assertTrue(bar.isShown());

            waitFor(() -> !bar.isShown());
            String hiddenAt = clock.getText().toString();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Screens.tap(controls);
            waitFor(bar::isShown);
            assertFalse("the clock ran on past " + hiddenAt, hiddenAt.equals(clock.getText().toString()));
            waitFor(() -> !bar.isShown());
        } finally {
            live.release();
            server.stop(0);
        }
    }

    /** Turns the screen as the system does (the resources' qualifiers, then the configuration); the screen after the turn. */
    private static VideoCourseActivity turn(ActivityController<VideoCourseActivity> screen, String qualifiers, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = orientation;
        return screen.configurationChange(turned).get();
    }

    /** 返回 shows, and share (更多 hidden or not) lies off it. */
    private static void assertBackUncovered(VideoController controller) {
        tapControl(controller, com.ximalaya.ting.android.xmplaysdk.video.R.id.video_iv_back);
        Rect back = new Rect(), share = new Rect();
        controller.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.video_iv_back).getHitRect(back);
        controller.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.video_iv_share).getHitRect(share);
        assertFalse("share " + share + " over back " + back, Rect.intersects(back, share));
    }
}
