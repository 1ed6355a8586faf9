/*
 * Follows one signed-in user through the batch download of course album 205, with the backend
 * shared by the whole class. Each screen is started from the intent the previous tap fired. The
 * download service's CourseDownloadManager is read directly to watch its records change. The order
 * is required: storage is refused, then allowed. Downloads first fail for lack of space, then
 * resume with room. Media are held so a partial download and a pause can be seen. Offline playback
 * and batch deletion run only after both lessons exist as files.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Lessons picked on an album's batch download are fetched from the backend, queued, listed, played offline and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DownloadJourneyTest {
    /**
     * Only a class rule, so backend state lasts across the whole single test.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Answers the app's storage request as the system does: the permissions granted or not, then the result. */
    private static void answerStorage(Application app, boolean allow) throws Exception {
        // Treats the next started intent as the permission screen and starts it. The app must have
        // fired that intent just before this call.
        Activity asking = Screens.start(Screens.nextStarted());
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        if (allow) {
            // Grants on the application shadow only when allowed, so the app's later permission
            // checks see them as held.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission, all the same value. Two permissions refused give
        // {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The request screen must finish itself once it has the result.
        assertTrue(asking.isFinishing());
    }

    @Test
    public void pickedLessonsAreDownloadedListedPlayedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.signIn("13800000002", "secret42");
        AudioPlayActivityTest.onWifiWithLessonsOf(60000);
        // Holding media lets downloads stall partway, which the 50% and pause steps need. The hold
        // is released further down.
        backend.get().holdMedia(true);

        Activity album = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album")).putExtra("courseId", 205L));
        assertTrue(Screens.waitFor(() -> texts(album).contains("Saying no")));
        // storage is asked for on the tap: refused, the album stays; allowed, the picker opens
        Screens.tap(album.findViewById(R.id.layout_download));
        // Refused first: the album stays and the settings hint is toasted. The second tap is
        // allowed and opens the picker.
        answerStorage(app, false);
        assertTrue(Screens.waitFor(() -> "请在设置中开启外部存储设备权限".equals(Screens.lastToast())));
        Screens.tap(album.findViewById(R.id.layout_download));
        answerStorage(app, true);
        Activity pick = Screens.start(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> texts(pick).contains("Saying no")));
        ((CheckBox) pick.findViewById(R.id.checkBoxChooseAll)).setChecked(true);
        Screens.tap(pick.findViewById(R.id.buttonDownload));
        // The queue screen's intent is kept and started only after the failures are recorded.
        Intent downloading = Screens.nextStarted();
        // the downloader starts its service in the app's process: created and started as the system does
        Intent[] service = new Intent[1];
        // Polls started services and ignores the others until the downloader's main-process
        // service appears. The one-element array lets the lambda keep what it found.
        assertTrue(Screens.waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && FileDownloadService.SharedMainProcessService.class.getName().equals(started.getComponent().getClassName())) {
                service[0] = started;
            }
            return service[0] != null;
        }));
        // Robolectric records started services but does not run them, so the service is created by
        // hand and given a start command with flags 0 and startId 1.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service[0]).create().startCommand(0, 1);

        // the storage is full (the downloader checks before it writes): both fail, and the queue says so
        CourseDownloadManager downloads = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        // Waits until every unfinished record reports status 3 before the queue screen is opened.
        assertTrue(Screens.waitFor(() -> downloads.queryUnfinishedRecords().stream().allMatch(lesson -> lesson.getStatus() == 3)));
        Activity failed = Screens.start(downloading);
        assertTrue(texts(failed).toString(), Screens.waitFor(() -> texts(failed).containsAll(List.of("Planning the week", "Saying no", "加载失败，请重试", "全部下载"))));
        assertFalse("the button shows only the word the code sets", texts(failed).contains("全部暂停"));
        // with room, "download all" starts them again; half of each file comes: the queue shows 50%
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        // In the failed state this button shows the download-all text, so the tap restarts both
        // lessons.
        Screens.tap(failed.findViewById(R.id.pause_all));
        // the queue screen follows the downloads by itself
        Activity queue = failed;
        // With media held, each file stops partway, and the queue must show 50%.
        assertTrue(texts(queue).toString(), Screens.waitFor(() -> texts(queue).containsAll(List.of("Planning the week", "Saying no", "50%"))));
        // one is paused while the rest comes, then resumed
        Screens.tapRow(root(queue), "Saying no");
        assertTrue(Screens.waitFor(() -> texts(queue).contains("已暂停")));
        // Releasing media lets the unpaused lesson finish. The paused one must not finish.
        backend.get().holdMedia(false);
        assertTrue(Screens.waitFor(() -> downloads.getLessonsAll(205).size() == 1));
        assertTrue(texts(queue).toString(), Screens.waitFor(() -> !texts(queue).contains("Planning the week")));
        // settle lets pending work run. The count must still be 1, proving the pause held after
        // media were released.
        Screens.settle();
        assertEquals("the paused one stays paused", 1, downloads.getLessonsAll(205).size());
        // A second tap on the paused row resumes it until both lessons are stored.
        Screens.tapRow(root(queue), "Saying no");
        assertTrue(Screens.waitFor(() -> downloads.getLessonsAll(205).size() == 2));
        for (ContentItem lesson : downloads.getLessonsAll(205)) {
            // Every file must be exactly 8044 bytes, so a file left partial from the held phase
            // fails here.
            assertEquals(8044, new File(lesson.getLocalPath()).length());
        }
        // each lesson comes as its own media
        assertFalse(Arrays.equals(Files.readAllBytes(Paths.get(downloads.getLessonsAll(205).get(0).getLocalPath())),
                Files.readAllBytes(Paths.get(downloads.getLessonsAll(205).get(1).getLocalPath()))));
        // downloaded lessons are not offered again: choosing all on the album's batch download picks nothing
        Screens.tap(album.findViewById(R.id.layout_download));
        Activity again = Screens.start(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> texts(again).contains("Saying no")));
        ((CheckBox) again.findViewById(R.id.checkBoxChooseAll)).setChecked(true);
        // With both lessons stored, choosing all selects nothing, so the download button stays
        // disabled.
        assertFalse(again.findViewById(R.id.buttonDownload).isEnabled());

        // my downloads lists the course with its two lessons; offline, a lesson plays from its file
        Activity mine = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_download")));
        assertTrue(texts(mine).toString(), Screens.waitFor(() -> texts(mine).containsAll(List.of("Time management", "共 1 个课程"))));
        // Exactly one occurrence of the title shows that only the course tab lists it.
        assertEquals("the books tab lists no course", 1, java.util.Collections.frequency(texts(mine), "Time management"));
        Screens.tapRow(root(mine), "Time management");
        Activity detail = Screens.start(Screens.nextStarted());
        assertTrue(Screens.waitFor(() -> texts(detail).containsAll(List.of("Planning the week", "Saying no", "时长 00:01"))));
        // Clearing the active network before the tap means playback can only come from the local
        // file.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Screens.tapRow(root(detail), "Saying no");
        XmPlayerManager player = XmPlayerManager.getInstance(app);
        assertTrue(Screens.waitFor(player::isPlaying));
        Track playing = (Track) player.getCurrSound();
        assertEquals("Saying no", playing.getTrackTitle());
        // The player's play path must equal the stored path of the lesson at index 1.
        assertEquals(downloads.getLessonsAll(205).get(1).getLocalPath(), playing.getPlayPath());

        // batch delete: the course's files and records go
        Screens.tap(mine.findViewById(R.id.tv_batch_operate));
        Activity delete = Screens.start(Screens.nextStarted());
        assertTrue(texts(delete).toString(), Screens.waitFor(() -> texts(delete).contains("Time management")));
        Screens.tap(delete.findViewById(R.id.tv_select_all));
        Screens.tap(delete.findViewById(R.id.btn_submit));
        // Confirms the latest dialog by clicking its delete text.
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // The wait is not asserted. The two asserts after it report which list is still not empty.
        Screens.waitFor(() -> downloads.getLessonsAll(205).isEmpty() && downloads.getDownloadedCourses().isEmpty());
        assertTrue(downloads.getLessonsAll(205).isEmpty());
        assertTrue(downloads.getDownloadedCourses().isEmpty());
        File folder = new File(app.getExternalFilesDir(null), "filedownloader");
        // The downloader's folder must end up missing (list returns null) or empty. Its contents
        // are printed on failure.
        assertTrue(Arrays.toString(folder.listFiles()), Screens.waitFor(() -> folder.list() == null || folder.list().length == 0));
    }
}
