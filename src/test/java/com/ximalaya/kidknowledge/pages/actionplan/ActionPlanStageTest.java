/*
 * Drives the action-plan screens end to end against a local backend signed in as one user. Results
 * are read from the screens and from the backend, through the server API or the backend's stored
 * records. The main flow chains screens: it takes each started intent, checks its link and builds
 * the next activity from it. The picture tests reach the page's image picker and its finish
 * callback by reflection, feed it file paths and then post; the upload-thread test reads the
 * page's thread field the same way. Later sign-ins switch the user for the calls that follow.
 */
package com.ximalaya.kidknowledge.pages.actionplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailDataBean;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.actionplan.options.SelectOptionsActivity;
import com.ximalaya.kidknowledge.pages.actionplan.plan.MinePracticeActivity;
import com.ximalaya.kidknowledge.pages.actionplan.plan.PlanDoingActivity;
import com.ximalaya.kidknowledge.pages.actionplan.practice.PracticeFeedActivity;
import com.ximalaya.kidknowledge.utils.ImagePickerController;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An action-plan stage: the user picks one of its options, writes the practice note and posts it; the backend keeps
 * the choice and the note (the user's own: another's choice leaves it), "my action plan" shows the stage with the chosen
 * option and the note, "in progress" no longer lists it, and deleting the note in the option's feed takes it back.
 * In another option's feed a colleague's practice is liked.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanStageTest {
    /**
     * The same static backend serves as both class rule and test rule, applied at both levels; it
     * starts signed in with the first test account.
     */
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    /**
     * Takes the next intent the app started and fails unless its data is the given link, returning
     * it so the caller can build the screen it opens.
     */
    private static Intent nextStarted(String link) {
        Intent intent = Screens.nextStarted();
        assertEquals(Uri.parse(link), intent.getData());
        return intent;
    }

    @Test
    public void aChosenOptionsPracticeIsPostedAndShownInMyPlan() {
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectOptionsActivity.class).putExtra("stageId", 902L);
        SelectOptionsActivity select = Robolectric.buildActivity(SelectOptionsActivity.class, open).setup().get();
        // Waits for the option's row to be bound before tapping it, since the options come from
        // the backend after setup.
        Screens.waitFor(() -> Screens.find(select.findViewById(R.id.recyclerViewOptions), "Ask what would help") != null);
        Screens.tapRow(select.findViewById(R.id.recyclerViewOptions), "Ask what would help");
        // The add-practice screen starts only once the backend has stored the choice, so the stage
        // already counts as in progress for the check below.
        Intent add = nextStarted("bily://actionplan_add_practice"); // started once the choice is stored
        List<Long> doing = new ArrayList<>();
        // Blocking API calls let the assertion see the backend's current state rather than a
        // screen's.
        for (StageBean stage : api.listUserStages().blockingGet().data.doing) doing.add(stage.stageId);
        assertTrue(doing.contains(902L));

        AddActionPracticeActivity practice = Robolectric.buildActivity(AddActionPracticeActivity.class, add).setup().get();
        ((EditText) practice.findViewById(R.id.et_content)).setText("Asked each report what would help this week");
        Screens.tap(practice.findViewById(R.id.tv_post));

        // Posting leads to my plan, which must show the stage title, the chosen option and the
        // note once its data arrives.
        Intent mine = nextStarted("bily://actionplan_mineactionplan");
        MinePracticeActivity plan = Robolectric.buildActivity(MinePracticeActivity.class, mine).setup().get();
        Screens.waitFor(() -> Screens.texts(plan.getWindow().getDecorView()).contains("Asked each report what would help this week"));
        List<String> shown = Screens.texts(plan.getWindow().getDecorView());
        assertTrue(shown.contains("Give feedback within a day"));
        assertTrue(shown.contains("Ask what would help"));
        assertTrue(shown.contains("Asked each report what would help this week"));

        // The backend keeps status 2 for the stage, option 9022 as the user's choice and the note
        // as the first practice, written by the signed-in user; the stage is now first in the done
        // list.
        StageDetailDataBean detail = api.getStageDetail(902).blockingGet().data;
        assertEquals(2, detail.userStatus);
        assertEquals(9022, detail.userOptionId);
        assertEquals("Asked each report what would help this week", detail.userPractices.get(0).content);
        assertEquals("Lin Mei", detail.userPractices.get(0).user.realName);
        assertEquals(902, api.listUserStages().blockingGet().data.done.get(0).stageId);

        // Course 201's in-progress list still shows the other stage but no longer the posted one.
        Activity planDoing = Robolectric.buildActivity(PlanDoingActivity.class, new Intent().putExtra("courseId", 201L)).setup().get();
        Screens.waitFor(() -> Screens.texts(planDoing.getWindow().getDecorView()).contains("Run a one-to-one each week"));
        List<String> inProgress = Screens.texts(planDoing.getWindow().getDecorView());
        assertTrue(inProgress.contains("Run a one-to-one each week") && !inProgress.contains("Give feedback within a day"));

        // Another user choosing option 9021 on the same stage must leave the first user's choice
        // at 9022.
        Screens.signIn("13800000002", "secret42");
        api.chooseStageOption(902, 9021).blockingGet();
        Screens.signIn("13800000001", "pass1234");
        assertEquals(9022, api.getStageDetail(902).blockingGet().data.userOptionId);

        // Deleting the note in the chosen option's feed takes the stage out of done and leaves
        // that option with no practices.
        PracticeFeedActivity feed = Robolectric.buildActivity(PracticeFeedActivity.class, new Intent().putExtra("optionId", 9022L)).setup().get();
        Screens.waitFor(() -> feed.findViewById(R.id.tv_icon_delete) != null);
        feed.findViewById(R.id.tv_icon_delete).performClick();
        assertTrue(Screens.waitFor(() -> api.listUserStages().blockingGet().data.done.isEmpty()));
        assertEquals(0, api.listPractices(9022, 0, 20).blockingGet().data.get("totalCount").getAsInt());
    }

    @Test
    public void aStagesOptionsOpenTheirPractices() throws Exception {
        // Opened by its link with stage 901; tapping an option starts that option's practice feed.
        Activity plan = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_plan_options")).putExtra("stageId", 901L));
        Screens.waitFor(() -> Screens.texts(plan.getWindow().getDecorView()).contains("Run a one-to-one each week"));
        assertTrue(Screens.texts(plan.getWindow().getDecorView()).contains("Run a one-to-one each week"));
        Screens.tapRow(plan.findViewById(R.id.recyclerViewOptions), "Book the meetings");
        Activity feed = Screens.start(nextStarted("bily://actionplan_practice_list"));
        Screens.waitFor(() -> feed.findViewById(R.id.tv_icon_like) != null);
        // The like is checked on the backend's record of option 9011's first practice, whose liked
        // count must reach 2, and then on the screen.
        feed.findViewById(R.id.tv_icon_like).performClick();
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        assertTrue(Screens.waitFor(() -> api.listPractices(9011, 0, 20).blockingGet().data.getAsJsonArray("dataList").get(0).getAsJsonObject().get("likedCount").getAsInt() == 2));
        assertTrue(Screens.texts(feed.getWindow().getDecorView()).contains("2"));
    }

    /** The page, left without a post, ends its upload thread, which would otherwise keep it. */
    @Test
    public void aLeftPageEndsItsUploadThread() throws Exception {
        ActivityController<AddActionPracticeActivity> page = Robolectric.buildActivity(AddActionPracticeActivity.class,
                new Intent().putExtra("stageId", 902L).putExtra("optionId", 9021L)).setup();
        // Read by reflection; the page has started this thread by the end of setup.
        Thread upload = ReflectionHelpers.getField(page.get(), "uploadThread");
        assertTrue(upload.isAlive());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // Destroying the page must end the thread. The join waits at most five seconds and does
        // not fail by itself, so the alive check decides.
        page.pause().stop().destroy();
        upload.join(5000);
        assertFalse(upload.isAlive());
    }

    /**
     * Two pictures picked, the first uploaded and the second failing: a post waits on the second (until it fails again);
     * the second deleted then is the one removed, and the next post goes with the first.
     */
    @Test
    public void aPictureDeletedAfterAWaitingPostIsTheOneRemoved() throws Exception {
        Screens.signIn("13800000003", "harbor77");
        // A real eight-by-eight JPEG that can be uploaded; the unreadable file is never written,
        // so every upload of it fails.
        File done = new File(RuntimeEnvironment.getApplication().getCacheDir(), "done.jpg");
        try (FileOutputStream out = new FileOutputStream(done)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File unreadable = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unreadable.jpg");
        AddActionPracticeActivity practice = Robolectric.buildActivity(AddActionPracticeActivity.class,
                new Intent().putExtra("stageId", 902L).putExtra("optionId", 9021L)).setup().get();
        // The number of picture records before this test, so the first new picture is found at
        // this index.
        int uploaded = backend.get().records("pictures").size();
        // The picker's finish callback is called directly with both paths, as if they had been
        // picked.
        ImagePickerController picker = ReflectionHelpers.getField(practice, "imagePicker");
        ((ImagePickerController.OnFinishCallback) ReflectionHelpers.getField(picker, "onFinishCallback"))
                .onFinish(List.of(done.getPath(), unreadable.getPath()), false);
        // Waits for the upload-error toast and exactly one new picture record: the first picture
        // uploaded and the second failed.
        assertTrue(Screens.waitFor(() -> "图片上传出错，请检查您的网络状态".equals(Screens.lastToast())
                && backend.get().records("pictures").size() == uploaded + 1));

        ((EditText) practice.findViewById(R.id.et_content)).setText("Two pictures, one kept");
        Screens.tap(practice.findViewById(R.id.tv_post));
        // The post waits on the failing second picture and ends once it fails again, which hides
        // the loading dialog.
        assertTrue(Screens.waitFor(() -> !practice.isLoadingDialogShowing()));
        RecyclerView tiles = practice.findViewById(R.id.rv_images);
        // Closes the second tile, the picture that failed.
        tiles.getChildAt(1).findViewById(R.id.iv_close).performClick();
        assertTrue(Screens.waitFor(() -> tiles.getChildCount() == 2)); // the first picture and the add tile

        Screens.tap(practice.findViewById(R.id.tv_post));
        nextStarted("bily://actionplan_mineactionplan");
        JsonArray practices = backend.get().records("practices");
        JsonObject posted = practices.get(practices.size() - 1).getAsJsonObject();
        assertEquals("Two pictures, one kept", posted.get("content").getAsString());
        assertEquals(1, posted.getAsJsonArray("imageInfo").size());
        // The posted image is the first picture's uploaded address, which shows the right picture
        // was removed.
        assertEquals(backend.get().records("pictures").get(uploaded).getAsJsonObject().get("url").getAsString(),
                posted.getAsJsonArray("imageInfo").get(0).getAsJsonObject().get("origin").getAsString());
    }

    /** A picture whose three uploads fail is uploaded again on the next post, and the note is posted with it. */
    @Test
    public void aPictureThatFailedToUploadGoesWithTheNextPost() throws Exception {
        Screens.signIn("13800000003", "harbor77");
        // Its uploads fail when it is picked, since the file does not exist yet.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.jpg"); // not readable yet
        AddActionPracticeActivity practice = Robolectric.buildActivity(AddActionPracticeActivity.class,
                new Intent().putExtra("stageId", 902L).putExtra("optionId", 9021L)).setup().get();
        ImagePickerController picker = ReflectionHelpers.getField(practice, "imagePicker");
        ((ImagePickerController.OnFinishCallback) ReflectionHelpers.getField(picker, "onFinishCallback"))
                .onFinish(List.of(picture.getPath()), false);
        assertTrue(Screens.waitFor(() -> "图片上传出错，请检查您的网络状态".equals(Screens.lastToast())));

        // Written only after the failure, so the upload made on post can succeed.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((EditText) practice.findViewById(R.id.et_content)).setText("Named one thing done well");
        Screens.tap(practice.findViewById(R.id.tv_post));
        nextStarted("bily://actionplan_mineactionplan");
        JsonArray practices = backend.get().records("practices");
        JsonObject posted = practices.get(practices.size() - 1).getAsJsonObject();
        assertEquals("Named one thing done well", posted.get("content").getAsString());
        // Compared with the backend's first picture record, expected to be the one uploaded on
        // this post.
        assertEquals(backend.get().records("pictures").get(0).getAsJsonObject().get("url").getAsString(),
                posted.getAsJsonArray("imageInfo").get(0).getAsJsonObject().get("origin").getAsString());
    }
}
