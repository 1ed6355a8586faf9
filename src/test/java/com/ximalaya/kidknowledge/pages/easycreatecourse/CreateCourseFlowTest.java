package com.ximalaya.kidknowledge.pages.easycreatecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource;
import com.ximalaya.kidknowledge.pages.HaiBaoActivity;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity;
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter;
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.ConfirmPPTFragment;
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.dialog.SoundWaveDialogFragment;
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseInfoViewModel;
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel;
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView;
import com.ximalaya.kidknowledge.views.easycreatecourse.PPTPreviewView;
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService;
import com.ximalaya.kidknowledge.service.weike.upload.ResourceUploader;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmrecorder.XmRecorder;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * From the course list: the creator refuses an empty title, takes two tags from the tag page and the introduction from
 * its page and creates the course; a picture posted on the PC upload page is scanned in as its first page; two PPT
 * pictures are picked and uploaded (multipart) on the PPT edit page; the course opens again from the
 * unpublished list's edit, a voice track is recorded from the microphone while the pages are previewed (the sound-wave
 * dialog shows; its row then shows its length and plays it), the course is checked and published, its album shows its lesson's row and opens its page (whose
 * content tab shows the recorded lesson, whose comment tab counts and whose share sheet opens the course's poster), it
 * shows in the published list (its tabs above the play bar while a lesson plays) and is deleted there. The screen is a
 * phone's (360x760 dp), on which the album lays out its lesson rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateCourseFlowTest.DeviceMicrophone.class, qualifiers = "w360dp-h760dp")
public class CreateCourseFlowTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    /**
     * The device's microphone, hearing a 440 Hz tone at the pace a real one delivers it. It stands in for Robolectric's
     * own (ShadowAudioRecord), whose minimum buffer (22050 bytes at 44.1 kHz) holds no whole stereo frame, so the
     * recorder's stereo AudioRecord could not be made; a device's minimum is whole frames.
     */
    @Implements(AudioRecord.class)
    public static class DeviceMicrophone {
        private long n;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 1024 * channelCount * 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return 0;
        }

        @Implementation
        protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, n++) {
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n / 2) / 44100.0));
            }
            try {
                Thread.sleep(sizeInShorts * 1000L / 44100 / 2);
            } catch (InterruptedException ignored) {
            }
            return sizeInShorts;
        }
    }

    /** A small picture as the system's picker hands it back: a content Uri of the media store. */
    private static Uri picture(int id, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    private static JsonObject course(String title) {
        for (JsonElement e : backend.get().records("weikes")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int count(String table, long courseId) {
        int n = 0;
        for (JsonElement e : backend.get().records(table)) {
            if (e.getAsJsonObject().get("courseId").getAsLong() == courseId) {
                n++;
            }
        }
        return n;
    }

    /** A PC browser posting a picture on the backend's PPT upload page: the code the page then shows. */
    private static String pcUpload() throws java.io.IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(backend.get().baseUrl() + "/admin/ppt").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        post.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"pictures\"; filename=\"p1.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\npicture\r\n--b--\r\n").getBytes());
        String page = new String(post.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return page.replaceAll("(?s).*<p id=\"code\">([^<]*)</p>.*", "$1");
    }

    /** The add-PPT page's scan, answered with the code. */
    private static void scan(Activity creator, String code) {
        creator.findViewById(R.id.appCompatButtonScanQRCode).performClick();
        Intent scan = shadowOf(creator).getNextStartedActivityForResult().intent;
        shadowOf(creator).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view is drawn whole: shown, sized, and clipped by none of its parents nor the window. */
    private static boolean drawn(View view) {
        Rect visible = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth() && visible.height() == view.getHeight();
    }

    /** Waits for the screen to show all the texts (its page come, its request answered). */
    private static void shows(Activity screen, String... texts) {
        Screens.waitFor(() -> Screens.texts(decor(screen)).containsAll(List.of(texts)));
    }

    /** Waits for the screen to show the text no more (its row deleted). */
    private static void gone(Activity screen, String text) {
        Screens.waitFor(() -> Screens.find(decor(screen), text) == null);
    }

    /** Waits for the app to toast the text. */
    private static void toasted(String text) {
        Screens.waitFor(() -> text.equals(Screens.lastToast()));
    }

    /** Waits for the dialog the app showed last to hold the view. */
    private static void dialogHas(int id) {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
    }

    private static View rowMore(Activity list, String title) {
        View row = Screens.find(decor(list), title);
        assertNotNull("no row shows " + title, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.appCompatImageViewMore);
    }

    /** Allows what the request screen the app started asks for, as the system answers: granted, then the result. */
    private static void allow(Application app) throws Exception {
        Activity asking = Screens.start(Screens.nextStarted());
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]); // each PERMISSION_GRANTED
        assertTrue(asking.isFinishing());
    }

    @After
    public void stopPlayer() {
        XmPlayerManager.release();
    }

    @Test
    public void reuploadOnThePptConfirmPageLeavesItForThePageBelow() throws Exception {
        EasyCreateCourseActivity creator = (EasyCreateCourseActivity) Screens.start(
                EasyCreateCourseActivity.Companion.createCourseIntent(RuntimeEnvironment.getApplication()));
        shows(creator, "创建课程并继续录制内容");
        creator.replaceFragment(new ConfirmPPTFragment(), null);
        shows(creator, "重新上传");
        Screens.tap(creator.findViewById(R.id.appCompatButtonReupload));
        Screens.waitFor(() -> creator.findViewById(R.id.appCompatButtonReupload) == null);
        assertNull("the tag page opened", creator.findViewById(R.id.recyclerViewTags));
        assertNotNull(Screens.find(decor(creator), "创建课程并继续录制内容"));
    }

    /**
     * Two recordings whose uploads fail differently, one for a course that is gone (the backend's code and message) and
     * one taken before the course loaded (no course id, no code): each keeps its own failure.
     */
    @Test
    public void twoFailedUploadsKeepEachItsOwnFailure() throws Exception {
        EasyCreateCourseActivity creator = (EasyCreateCourseActivity) Screens.start(
                EasyCreateCourseActivity.Companion.createCourseIntent(RuntimeEnvironment.getApplication()));
        ResourceUploader uploader = new ResourceUploader();
        uploader.setLifecycleOwner(creator);
        uploader.start();
        AudioResource gone = recording(1);
        gone.setCourseId(999_999L);
        AudioResource unloaded = recording(2);
        Message.obtain(uploader.getHandler(), ResourceUploader.MSG_UPLOAD, new ResourceViewModel(unloaded)).sendToTarget();
        Message.obtain(uploader.getHandler(), ResourceUploader.MSG_UPLOAD, new ResourceViewModel(gone)).sendToTarget();
        assertTrue(Screens.waitFor(() -> gone.getUploadState() instanceof CourseContentAdapter.Result.Failure
                && unloaded.getUploadState() instanceof CourseContentAdapter.Result.Failure));
        uploader.release();
        assertEquals(Integer.valueOf(-2002), gone.getUploadState().getCode());
        assertEquals("内容不存在", gone.getUploadState().getMessage());
        assertNull(unloaded.getUploadState().getCode());
        assertEquals("course is null", unloaded.getUploadState().getMessage());
    }

    /** A recorded take of a second, as the recorder leaves it in a file. */
    private static AudioResource recording(long rank) throws java.io.IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "take" + rank + ".aac");
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        AudioResource take = new AudioResource(rank);
        take.setUri(Uri.fromFile(file));
        take.setDurationMSec(1000L);
        return take;
    }

    @Test
    public void aCourseIsCreatedWithTagsPptAndVoicePublishedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String title = "Running one-to-ones";
        Activity list = Screens.start(new Intent(app, WeikeListActivity.class));
        Screens.tap(list.findViewById(R.id.ivCreate));
        EasyCreateCourseActivity creator = (EasyCreateCourseActivity) Screens.start(Screens.nextStarted());
        shows(creator, "创建课程并继续录制内容");

        Screens.tap(creator.findViewById(R.id.appCompatButtonNextStep));
        assertEquals("课程标题不能为空", Screens.lastToast());

        // tags: two picked on the tag page come back to the course info page
        Screens.tap(creator.findViewById(R.id.titleAndDescriptionViewTag));
        shows(creator, "Management", "Sales");
        Screens.click(decor(creator), "Management");
        Screens.click(decor(creator), "Sales");
        shows(creator, "已选择2个标签");
        assertTrue(Screens.texts(decor(creator)).contains("已选择2个标签"));
        Screens.tap(creator.findViewById(R.id.appCompatButtonFinish));
        shows(creator, "Management、Sales");
        assertTrue(Screens.texts(decor(creator)).contains("Management、Sales"));

        Screens.tap(creator.findViewById(R.id.titleAndDescriptionViewIntroduction));
        shows(creator, "完成");
        ((EditText) creator.findViewById(R.id.appCompatEditTextContent)).setText("Weekly talks that help");
        Screens.click(decor(creator), "完成");
        shows(creator, "Weekly talks that help");
        assertTrue(Screens.texts(decor(creator)).contains("Weekly talks that help"));

        ((EditText) creator.findViewById(R.id.appCompatEditTextTitle)).setText(title);
        creator.findViewById(R.id.appCompatButtonNextStep).performClick();
        toasted("创建成功");
        assertEquals("创建成功", Screens.lastToast());
        JsonObject stored = course(title);
        assertNotNull(stored);
        long courseId = stored.get("courseId").getAsLong();
        assertEquals("[11,12]", stored.getAsJsonArray("tagIds").toString());
        assertEquals("Weekly talks that help", stored.get("intro").getAsString());

        // PPT from a PC: a picture posted on the backend's upload page, whose code the add-PPT page scans, becomes the
        // course's first page; another host's code is refused
        creator.findViewById(R.id.appCompatButtonAddPPT).performClick();
        shows(creator, backend.get().baseUrl() + "/admin/ppt", "扫码上传");
        assertTrue(Screens.texts(decor(creator)).containsAll(List.of(backend.get().baseUrl() + "/admin/ppt", "扫码上传")));
        scan(creator, "http://example.org/admin/ppt/batch-1");
        toasted("扫描失败请重试");
        assertEquals("扫描失败请重试", Screens.lastToast());
        scan(creator, pcUpload());
        assertTrue(Screens.waitFor(() -> count("coursewareItems", courseId) == 1));
        creator.finish();

        // PPT: two pictures picked on the PPT edit page are uploaded and become the course's pages (the page opens with
        // the intent the recording page's PPT menu builds; that menu shows once a course has pages, checked below)
        Intent edit = new Intent(app, PPTPictureEditActivity.class).putExtra("id", courseId)
                .putExtra("data", new java.util.ArrayList<>());
        PPTPictureEditActivity pptEdit = (PPTPictureEditActivity) Screens.start(edit);
        Screens.waitFor(() -> pptEdit.findViewById(R.id.empty_item) != null);
        Screens.tap(pptEdit.findViewById(R.id.empty_item));
        Intent selector = Screens.nextStarted();
        Activity select = Robolectric.buildActivity(Class.forName(selector.getComponent().getClassName()).asSubclass(Activity.class), selector).setup().get();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", picture(501, Color.BLUE));
        clip.addItem(new ClipData.Item(picture(502, Color.RED)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(select.isFinishing());
        shadowOf(pptEdit).receiveResult(selector, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(Screens.waitFor(() -> count("coursewareItems", courseId) == 3));
        shows(pptEdit, "2");
        assertTrue(Screens.texts(decor(pptEdit)).contains("2"));
        RecyclerView tiles = pptEdit.findViewById(R.id.rv_image_edit);
        assertFalse("the add tile offers 删除", tiles.getChildAt(2).findViewById(R.id.iv_delete).isShown());
        pptEdit.findViewById(R.id.ivCreate).performClick();
        toasted("保存成功");
        assertEquals("保存成功", Screens.lastToast());
        assertTrue(pptEdit.isFinishing());

        // edit: the unpublished list's edit asks for what it needs; allowed, the next edit opens the course on its
        // recording page with its pages
        // the system connects a screen's binding of the recorder service (Robolectric connects only the app's own)
        Intent recorder = new Intent(app, CreateCourseRecorderService.class);
        CreateCourseRecorderService.Binder recorderBinder = (CreateCourseRecorderService.Binder)
                Robolectric.buildService(CreateCourseRecorderService.class, recorder).create().get().onBind(recorder);
        shadowOf(app).setComponentNameAndServiceForBindService(recorder.getComponent(), recorderBinder);
        list = Screens.start(new Intent(app, WeikeListActivity.class).putExtra("index", 1));
        shows(list, title);
        rowMore(list, title).performClick();
        dialogHas(R.id.linearLayoutEdit);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutEdit).performClick();
        allow(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutEdit).performClick();
        Intent editCourse = Screens.nextStarted();
        assertEquals(EasyCreateCourseActivity.class.getName(), editCourse.getComponent().getClassName());
        creator = (EasyCreateCourseActivity) Screens.start(editCourse);
        shows(creator, "1/3");
        assertEquals(3, ((PPTPreviewView) creator.findViewById(R.id.pptPreviewView)).getImageUris().length);
        // a tap on the page hides the PPT menu, not the page; a second brings the menu back
        View page = ((RecyclerView) creator.findViewById(R.id.recyclerViewPreview)).getChildAt(0);
        Screens.tap(page);
        assertTrue(drawn(page) && !creator.findViewById(R.id.ivEditPPT).isShown());
        Screens.tap(page);
        Screens.tap(creator.findViewById(R.id.ivEditPPT));
        Intent editPages = Screens.nextStarted();
        assertEquals(PPTPictureEditActivity.class.getName(), editPages.getComponent().getClassName());
        assertEquals(3, ((List<?>) editPages.getSerializableExtra("data")).size());

        // record: the microphone, once allowed, records while the pages are previewed full screen, with the sound-wave
        // dialog up
        creator.findViewById(R.id.appCompatButtonRecord).performClick();
        allow(app);
        assertTrue(Screens.waitFor(XmRecorder::isRecording));
        Screens.tap(creator.findViewById(R.id.ivFullScreen));
        AppCompatActivity preview = (AppCompatActivity) Screens.start(Screens.nextStarted());
        dialogHas(R.id.appCompatImageViewSoundWave);
        Fragment previewPage = preview.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        PPTPreviewView pages = previewPage.getView().findViewById(R.id.pptPreviewView);
        assertEquals(3, pages.getImageUris().length);
        // the pages span the window, their number under them
        assertEquals(decor(preview).getWidth(), pages.getWidth());
        Rect slide = new Rect(); // and the slide fills the window down to its page row
        pages.findViewById(R.id.recyclerViewPreview).getGlobalVisibleRect(slide);
        assertEquals(decor(preview).getHeight() - ((View) pages.findViewById(R.id.appCompatTextViewPageIndicator).getParent()).getHeight(), slide.bottom);
        assertTrue(drawn(pages.findViewById(R.id.appCompatTextViewPageIndicator)));
        DialogFragment wave = (DialogFragment) previewPage.getChildFragmentManager().findFragmentByTag(previewPage.getClass().getName());
        assertTrue(wave instanceof SoundWaveDialogFragment && wave.getDialog().isShowing());
        preview.finish();
        // the recording lasts a second as the recorder counts it, and its file holds more than the bytes checked below
        Screens.waitFor(() -> recorderBinder.getRecorder().getCurrentDuration() >= 1000
                && recorderBinder.getRecorder().getCurrentOutputFile().length() > 44100);
        creator.findViewById(R.id.appCompatButtonRecord).performClick();
        assertFalse(XmRecorder.isRecording());
        assertTrue(Screens.waitFor(() -> count("weikeItems", courseId) == 1));
        JsonArray audios = backend.get().records("audios");
        JsonObject audio = audios.get(audios.size() - 1).getAsJsonObject();
        assertTrue("recorded " + audio.get("size") + " bytes", audio.get("size").getAsLong() > 44100);
        JsonObject track = null;
        for (JsonElement e : backend.get().records("weikeItems")) {
            track = e.getAsJsonObject();
        }
        assertEquals(audio.get("url").getAsString(), track.get("url").getAsString());
        assertTrue(track.get("duration").getAsInt() >= 1);
        // its row on the recording page shows its length and play icon, and a tap plays the recorded file
        View take = ((ViewGroup) ((RecyclerView) creator.findViewById(R.id.recyclerViewResources)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.frameLayoutContent)).getChildAt(0);
        assertTrue(Screens.texts(take).contains(track.get("duration").getAsInt() + "''"));
        assertTrue(Screens.waitFor(() -> ((ImageView) take.findViewById(R.id.appCompatImageViewState)).getDrawable() != null));
        boolean[] played = {false};
        ShadowMediaPlayer.MediaInfo file = new ShadowMediaPlayer.MediaInfo(track.get("duration").getAsInt() * 1000, 0);
        file.scheduleEventAtOffset(500, (player, shadow) -> played[0] = player.isPlaying());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(recorderBinder.getRecorder().getCurrentOutputFile())), file);
        Screens.tap(take);
        assertTrue("the recording does not play", Screens.waitFor(() -> played[0]));

        // check and publish, then the published list shows the course; deleting it there removes it
        creator.findViewById(R.id.appCompatButtonNextStep).performClick();
        shows(creator, title, "Management、Sales");
        List<String> check = Screens.texts(decor(creator));
        assertTrue(check.contains(title));
        assertTrue(check.contains("Management、Sales"));
        Screens.tap(creator.findViewById(R.id.submit_course));
        shows(creator, "发布成功");
        assertTrue(Screens.texts(decor(creator)).contains("发布成功"));
        assertTrue(Screens.texts(creator.findViewById(R.id.courseContent)).contains(title));
        Screens.tap(creator.findViewById(R.id.courseContent));
        Activity album = Robolectric.buildActivity(CourseAlbumActivity.class, Screens.nextStarted()).setup().get();
        RecyclerView lessons = album.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Screens.find(lessons, title) != null));

        // detail: the album's start opens the course's page; its info answers before the page is laid out, and the
        // comment tab still counts (0); the page's share sheet opens the poster of this course
        album.findViewById(R.id.sign_name).performClick();
        ActivityController<EasyCreateCourseActivity> opening = Robolectric.buildActivity(EasyCreateCourseActivity.class, Screens.nextStarted()).create().start();
        Screens.waitFor(() -> new ViewModelProvider(opening.get()).get(CourseInfoViewModel.class).getCourseLiveData().getValue() != null);
        EasyCreateCourseActivity detail = opening.resume().visible().get();
        shows(detail, "内容", "0", "评论");
        assertTrue(Screens.texts(decor(detail)).containsAll(List.of("内容", "0", "评论")));
        // its pages show in place of its cover, and its content tab the recorded lesson's row
        assertTrue(Screens.waitFor(() -> !detail.findViewById(R.id.appCompatImageViewCourse).isShown()));
        RecyclerView content = detail.findViewById(R.id.recyclerView);
        assertTrue("the recorded lesson's row is not shown", Screens.waitFor(() -> content.findViewHolderForAdapterPosition(1) != null
                && drawn(content.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayoutContent))));
        // a tap on its audio bar plays the audio uploaded for it
        boolean[] heard = {false};
        ShadowMediaPlayer.MediaInfo recorded = new ShadowMediaPlayer.MediaInfo(track.get("duration").getAsInt() * 1000, 0);
        recorded.scheduleEventAtOffset(500, (player, shadow) -> heard[0] = player.isPlaying());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.get("url").getAsString() + "?duration=" + track.get("duration").getAsInt()), recorded);
        Screens.tap(((ViewGroup) content.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayoutContent)).getChildAt(0));
        assertTrue("the recorded lesson does not play", Screens.waitFor(() -> heard[0]));
        // its row leaves the loading spin for the playing state
        assertTrue(Screens.waitFor(() -> ((AudioItemView) ((ViewGroup) content.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.frameLayoutContent)).getChildAt(0)).getState() == AudioItemView.AudioItemState.PlayingState.INSTANCE));
        Screens.tap(detail.findViewById(R.id.appCompatImageViewShare));
        dialogHas(R.id.appCompatTextViewHaibao);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment")).requireView()
                .findViewById(R.id.appCompatTextViewHaibao).performClick();
        Intent posterIntent = Screens.nextStarted();
        assertEquals(courseId, ((CourseBean) posterIntent.getParcelableExtra(HaiBaoActivity.EXTRA_DATA)).courseId);
        Activity poster = Screens.start(posterIntent);
        shows(poster, title);
        assertTrue(Screens.texts(decor(poster)).contains(title));
        assertTrue(Screens.waitFor(() -> Screens.texts(decor(poster)).contains("Lin Mei 推荐")));
        // backing out of the course's page, which stops its lesson, closes it
        Screens.tap(detail.findViewById(R.id.imageViewBack));
        Screens.waitFor(detail::isFinishing);
        assertTrue(detail.isFinishing());
        opening.pause().stop().destroy();

        // while a lesson plays, the list keeps its tabs above the play bar
        AudioPlayActivityTest.onWifiWithLessonsOf(60_000);
        AudioPlayActivityTest.tapFirstLessonOfAlbum(201);
        assertTrue(Screens.waitFor(() -> XmPlayerManager.getInstance(app).isPlaying()));
        list = Screens.start(new Intent(app, WeikeListActivity.class));
        shows(list, title);
        Screens.click(decor(list), "已发布");
        assertTrue(drawn(list.findViewById(R.id.vol_player)));
        assertNotNull(Screens.find(decor(list), title));
        assertEquals(decor(list).getWidth(), ((View) rowMore(list, title).getParent()).getWidth()); // its row spans the screen
        rowMore(list, title).performClick();
        dialogHas(R.id.llDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.llDelete).performClick();
        dialogHas(android.R.id.button1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        gone(list, title);
        assertNull(course(title));
        assertNull(Screens.find(decor(list), title));
    }
}
