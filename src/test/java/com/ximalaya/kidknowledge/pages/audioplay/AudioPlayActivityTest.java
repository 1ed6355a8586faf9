package com.ximalaya.kidknowledge.pages.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.ai.AiDocFragment;
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A signed-in user taps a lesson in its album and it plays; the album's play bar opens the player screen, which
 * pauses, resumes, moves to the next and previous lesson, seeks, changes the speed and sets the sleep timer, shows the
 * lesson's AI text and plays the chosen AI voice; a paid lesson is refused.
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
        Screens.tap(((RecyclerView) albumScreen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView);
        return albumScreen;
    }

    /** Taps the course's first lesson in its album, then the album's play bar, which opens the player screen. */
    private AudioPlayActivity openPlayerFromAlbum(XmPlayerManager player) throws Exception {
        View bar = tapFirstLessonOfAlbum(201).findViewById(R.id.v_play_bar_layout);
        assertTrue(Screens.waitFor(() -> player.isPlaying() && playingLesson(player) == 3001 && bar.getVisibility() == View.VISIBLE));
        assertTrue(Screens.texts(bar).contains("What a leader does"));
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the album started before
        }
        Screens.tap(bar);
        AudioPlayActivity screen = (AudioPlayActivity) Screens.start(Screens.nextStarted());
        // the lesson has arrived: its tabs are shown (and its AI text tip over them)
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.tab_layout) != null
                && Screens.texts(screen.findViewById(R.id.tab_layout)).size() == 3));
        return screen;
    }

    @Test
    public void aLessonFromItsAlbumPlaysAndIsControlledFromThePlayer() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        Screens.tap(screen.findViewById(R.id.tv_play));
        assertTrue(Screens.waitFor(() -> !player.isPlaying()));
        Screens.tap(screen.findViewById(R.id.tv_play));
        assertTrue(Screens.waitFor(player::isPlaying));

        // the previous button takes taps once the switched lesson's detail has come (until then its icon is the disabled one)
        View previous = screen.findViewById(R.id.tv_pre);
        Screens.tap(screen.findViewById(R.id.tv_next));
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3002 && player.isPlaying() && previous.isClickable()));
        // −15 s and +15 s show icons of their own, not the previous and next lesson arrows
        Set<Drawable.ConstantState> icons = new HashSet<>();
        for (int arrow : new int[] {R.drawable.icon_play_pre_enable, R.drawable.icon_play_next_enable}) {
            icons.add(screen.getDrawable(arrow).getConstantState());
        }
        for (int id : new int[] {R.id.tv_ic_step_forward, R.id.tv_ic_step_backward}) {
            icons.add(((ImageView) screen.findViewById(id)).getDrawable().getConstantState());
        }
        assertEquals(4, icons.size());
        Screens.tap(screen.findViewById(R.id.tv_ic_step_backward)); // the 15-seconds-on button
        assertTrue(Screens.waitFor(() -> player.getPlayCurrPositon() >= 15000));

        Screens.tap(previous);
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3001 && player.isPlaying()));
        Screens.tap(screen.findViewById(R.id.tv_next));
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3002 && player.isPlaying() && previous.isClickable()));
        Screens.tap(screen.findViewById(R.id.tv_next)); // the last lesson's next plays it again
        assertTrue(Screens.waitFor(() -> playingLesson(player) == 3002 && player.isPlaying()));

        // the play list lists the course's lessons and closes
        Screens.tap(screen.findViewById(R.id.layout_playlist));
        PopupWindow playlist = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Screens.waitFor(() -> Screens.texts(playlist.getContentView()).containsAll(List.of("What a leader does", "Giving feedback"))));
        Screens.click(playlist.getContentView(), "关闭");
        assertFalse(playlist.isShowing());
    }

    @Test
    public void theChosenSpeedIsThePlayersTempo() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        Screens.tap(screen.findViewById(R.id.voiceTempoView));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("取消", "0.5倍速", "正常倍速", "2倍速")));
        // once the chosen speed's check icon has loaded, the last option still shows within the window
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView chosenIcon = ((View) Screens.find(dialog, "正常倍速").getParent()).findViewById(R.id.appCompatImageViewChoose);
        assertTrue(Screens.waitFor(() -> chosenIcon.getDrawable() != null && !chosenIcon.isLayoutRequested()));
        assertTrue(Screens.find(dialog, "0.75倍速").getGlobalVisibleRect(new Rect()));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.chooseTempoItemViewOneAndHalfTempo));
        Screens.waitFor(() -> player.getTempo() == 1.5f
                && Screens.texts(screen.findViewById(R.id.voiceTempoView)).contains(Tempo.OneAndHalfTempo.INSTANCE.getShortLabel()));

        assertEquals(1.5f, player.getTempo(), 0.001f);
        assertTrue(Screens.texts(screen.findViewById(R.id.voiceTempoView)).toString(),
                Screens.texts(screen.findViewById(R.id.voiceTempoView)).contains(Tempo.OneAndHalfTempo.INSTANCE.getShortLabel()));
        assertTrue(player.isPlaying());
    }

    @Test
    public void theSleepTimerPausesWhenItsTimePasses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        Screens.tap(screen.findViewById(R.id.timingView));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("取消", "15分钟", "播完当前声音")));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.chooseTempoItemViewHalfTempo)); // 15 minutes

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(player.isPlaying());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // its one-second ticks run a little late under Robolectric
        assertFalse(player.isPlaying());
        assertEquals(3001, playingLesson(player));
    }

    /** Timed to three lessons, the player reaching the last queued lesson of an album's first page queues the next page's. */
    @Test
    public void aPlayCountPastTheQueueQueuesTheNextPage() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        // the app's player lives as long as its process, but each test here releases it: the process-wide play-count
        // controller listens to the one of this test
        ReflectionHelpers.setField(PlayerController.getInstance(), "playerManager", player);
        View bar = tapFirstLessonOfAlbum(206).findViewById(R.id.v_play_bar_layout);
        assertTrue(Screens.waitFor(() -> player.isPlaying() && playingLesson(player) == 3101 && bar.getVisibility() == View.VISIBLE));
        assertEquals(20, player.getPlayListSize());
        Screens.tap(bar);
        AudioPlayActivity screen = (AudioPlayActivity) Screens.start(Screens.nextStarted());
        Screens.tap(screen.findViewById(R.id.timingView));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ctvThreeTimes));
        player.play(19); // the queue's last lesson: fewer than three are left from it
        assertTrue(Screens.waitFor(() -> player.getPlayList().stream().anyMatch(track -> track.getDataId() == 3121)));
    }

    /** The lesson's AI text is its tab's page, and a chosen AI voice is what the player asks the backend for. */
    @Test
    public void theAiTextTabShowsTheLessonsTextAndTheChosenVoicePlays() throws Exception {
        List<DataSource> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        assertTrue(Screens.waitFor(() -> Screens.texts(screen.findViewById(R.id.tab_layout)).equals(List.of("播放", "AI文稿", "评论"))));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("我知道了"));
        assertTrue(Screens.waitFor(() -> lastAiPage(screen) != null));
        assertEquals(backend.get().baseUrl() + "/media/aiText-3001.html", lastAiPage(screen).split("\\?")[0]);

        Screens.tap(screen.findViewById(R.id.fl_switch_sound));
        Screens.waitFor(() -> Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AI讲解") != null);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AI讲解");
        String asked = backend.get().baseUrl() + "/media/lessons-3001.m4a?speakerId=2";
        assertTrue(played.toString(), Screens.waitFor(() -> played.contains(DataSource.toDataSource(asked)) && player.isPlaying()));
    }

    /** A link of the AI text's page that no installed app opens leaves the player open. */
    @Test
    public void aLinkOfTheAiTextThatNoAppOpensLeavesThePlayerOpen() throws Exception {
        AudioPlayActivity screen = openPlayerFromAlbum(XmPlayerManager.getInstance(RuntimeEnvironment.getApplication()));
        assertTrue(Screens.waitFor(() -> lastAiPage(screen) != null));
        WebView page = null;
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof AiDocFragment) {
                page = (WebView) ((ViewGroup) tab.getView()).getChildAt(0);
            }
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/notes"));
        assertFalse(screen.isFinishing());
    }

    /** A lesson's download record the player follows takes its download's progress and keeps its download id. */
    @Test
    public void aFollowedDownloadRecordTakesItsProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        backend.get().holdMedia(true); // half of the lesson's media comes
        CourseDownloadManager downloads = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        ContentItem lesson = new ContentItem();
        lesson.setRealContentId(3001);
        lesson.setContentType(10);
        lesson.setMediaType(22);
        lesson.setDownloadUrl(backend.get().baseUrl() + "/media/lessons-3001.m4a");
        DownloadRecordManager.DownloadBatch batch = downloads.createBatch(lesson);
        ContentItem record = downloads.getCommonRecordDao().load("3001+10+22");
        int downloadId = record.getProgress();
        AudioPlayPresenter player = new AudioPlayPresenter();
        player.addDownloadTask(record);
        batch.startTasks();
        // the downloader starts its service in the app's process: created and started as the system does
        Intent[] service = new Intent[1];
        assertTrue(Screens.waitFor(() -> (service[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && FileDownloadService.SharedMainProcessService.class.getName().equals(service[0].getComponent().getClassName())));
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service[0]).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> player.getDownloadTask(3001).getPriority() == 50));
        assertEquals(downloadId, player.getDownloadTask(3001).getProgress());
        backend.get().holdMedia(false);
    }

    /** The player screen, once closed, leaves nothing of itself following the played content. */
    @Test
    public void aClosedPlayerNoLongerFollowsTheContent() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        View bar = tapFirstLessonOfAlbum(201).findViewById(R.id.v_play_bar_layout);
        assertTrue(Screens.waitFor(() -> player.isPlaying() && bar.getVisibility() == View.VISIBLE));
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the album started before
        }
        Screens.tap(bar);
        ActivityController<AudioPlayActivity> screen = Robolectric.buildActivity(AudioPlayActivity.class, Screens.nextStarted()).setup();
        AudioPlayPresenter2 content = ReflectionHelpers.getField(screen.get(), "viewModel");
        assertTrue(Screens.waitFor(() -> content.contentLiveData.getValue() != null));
        screen.pause().stop().destroy();
        assertFalse(content.contentLiveData.hasObservers());
    }

    /** The address the AI text tab's page last loaded, or null. */
    private static String lastAiPage(AudioPlayActivity screen) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof AiDocFragment && tab.getView() != null) {
                return Shadows.shadowOf((WebView) ((ViewGroup) tab.getView()).getChildAt(0)).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void aPaidLessonTheUserHasNotBoughtIsRefused() {
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        tapFirstLessonOfAlbum(202);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal != null && refusal.isShowing());
        assertEquals("您还没有购买该内容", Shadows.shadowOf(refusal).getMessage().toString());
        assertFalse(player.isPlaying());
        assertTrue(playingLesson(player) != 3003);
    }

    @Test
    public void onMobileDataALessonNotDownloadedDoesNotResume() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        AudioPlayActivity screen = openPlayerFromAlbum(player);
        Screens.tap(screen.findViewById(R.id.tv_play));
        assertTrue(Screens.waitFor(() -> !player.isPlaying()));

        Screens.tap(screen.findViewById(R.id.tv_play));
        Screens.settle();
        assertFalse(player.isPlaying());
    }
}
