/*
 * Before each test, a fake "media" content provider returns three rows: two real files in a
 * temporary folder and one path that is never created. The first three tests open the selector
 * directly with mode and maximum extras and drive its grid. The last test goes through the
 * practice note screen: sign-in, the storage permission, the selector, the crop prompt, posting to
 * the local backend and reading the feed. The grid helper waits for at least three items: the
 * camera tile at position 0, then the newer and older pictures at 1 and 2.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.kidknowledge.common.utils.R;
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.ImagePreviewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The selector lists the device's pictures (newest first, behind the camera tile) and returns the picks; the practice
 * note's add tile opens it, and the pictures picked there are uploaded and posted with the note.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A plain Rule rather than a ClassRule, so each test gets its own backend around it.
     */
    @Rule
    public final Screens.Backend backend = Screens.backend();
    /**
     * newer gets date_added 2 and older gets 1, so newer is listed first.
     */
    private String newer;
    private String older;

    @Before
    public void devicePictures() throws Exception {
        newer = folder.newFile("b.jpg").getAbsolutePath();
        older = folder.newFile("a.jpg").getAbsolutePath();
        // The columns carry the names of MediaStore's data, display name and date-added columns,
        // which the selector's query reads.
        final MatrixCursor rows = new MatrixCursor(new String[]{"_data", "_display_name", "date_added"});
        rows.addRow(new Object[]{newer, "b.jpg", 2L});
        rows.addRow(new Object[]{older, "a.jpg", 1L});
        // This file is never written. The grid still counts three with the camera tile, so this
        // row is not listed.
        rows.addRow(new Object[]{folder.getRoot() + "/gone.jpg", "gone.jpg", 0L});
        // Registered under the "media" authority. Every query ignores its arguments and returns
        // this same cursor.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void singleModeReturnsTheTappedPicture() throws Exception {
        Activity activity = open(MultiImageSelectorActivity.SELECT_MODE_SINGLE, 9);
        GridView grid = grid(activity);
        // Three items: the camera tile plus the two existing pictures.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 2 is the older picture, after the camera tile and the newer one, so the result
        // is older.
        grid.performItemClick(null, 2, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(older), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_SELECT_RESULT));
    }

    @Test
    public void multiModeStopsAtTheMaximumAndReturnsTheChecked() throws Exception {
        Activity activity = open(MultiImageSelectorActivity.SELECT_MODE_MULTI, 1);
        GridView grid = grid(activity);
        Button done = activity.findViewById(R.id.commit);
        // Commit starts disabled while nothing is picked.
        assertTrue(!done.isEnabled());

        // The first tap picks newer and fills the maximum of 1. The second tap is refused with the
        // limit toast, and the label stays at one of one.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(1/1)", done.getText().toString());

        Screens.tap(done);
        ArrayList<String> picked = shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_SELECT_RESULT);
        // Only the first pick comes back.
        assertEquals(Arrays.asList(newer), picked);
    }

    @Test
    public void folderListOpensAfterTheScreenTurns() {
        // recreate destroys and rebuilds the activity as a configuration change does. The grid
        // wait then confirms the pictures load again before the folder button is tapped.
        Activity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)).setup().recreate().get();
        grid(activity);
        Screens.tap(activity.findViewById(R.id.id_choose_dir));
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no folder list", folders != null && folders.isShowing());
    }

    @Test
    public void picturesPickedForAPracticeNoteArePostedWithIt() throws Exception {
        // Fills the empty temporary files with real 8x8 JPEGs so there is image data to upload.
        for (String path : new String[]{newer, older}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Screens.signIn("13800000001", "pass1234");
        Activity practice = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_add_practice"))
                .putExtra("stageId", 902L).putExtra("optionId", 9021L).putExtra("optionContent", "Note one thing done well"));
        RecyclerView images = practice.findViewById(com.ximalaya.kidknowledge.R.id.rv_images);
        // Waits until the image list has laid out its first item before tapping it.
        Screens.waitFor(() -> images.getChildCount() > 0);
        Screens.tap(images.getChildAt(0));
        // the tap asks for storage; allowed as the system answers, the picker opens
        ShadowActivity.PermissionsRequest asked = shadowOf(practice).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric records the permission request as a started activity. Taking it here leaves
        // the picker's intent as the next one.
        shadowOf(practice).getNextStartedActivityForResult(); // the system's permission screen
        // The grant is delivered to the activity by hand, which then starts the picker.
        practice.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadowOf(practice).getNextStartedActivityForResult().intent;
        // The practice screen allows up to nine pictures.
        assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, 0));
        Activity selector = Screens.start(pick);
        grid(selector).performItemClick(null, 1, 1);
        grid(selector).performItemClick(null, 2, 2);
        Screens.tap(selector.findViewById(R.id.commit));
        // The selector's result code and intent are handed back to the practice screen for the
        // picker request.
        shadowOf(practice).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // Waits for the crop prompt, which is dismissed with its cancel button.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否要裁剪图片") != null);
        Dialog crop = ShadowDialog.getLatestDialog();
        Screens.find(crop.getWindow().getDecorView(), "取消").performClick();
        // Three items once both picked pictures are in the list.
        Screens.waitFor(() -> images.getChildCount() == 3);
        assertEquals(3, images.getAdapter().getItemCount());
        images.getChildAt(0).performClick();
        // Tapping the first item opens the preview with both paths, in the order they were picked.
        assertArrayEquals(new String[]{newer, older}, Screens.nextStarted().getStringArrayExtra(ImagePreviewActivity.EXTRA_IMAGE_URLS));

        ((EditText) practice.findViewById(com.ximalaya.kidknowledge.R.id.et_content)).setText("Praised the clear demo");
        practice.findViewById(com.ximalaya.kidknowledge.R.id.tv_post).performClick();
        // Waits for a second practice record and reads it at index 1.
        assertTrue(Screens.waitFor(() -> backend.get().records("practices").size() > 1));
        JsonObject posted = backend.get().records("practices").get(1).getAsJsonObject();
        assertEquals("Praised the clear demo", posted.get("content").getAsString());
        JsonArray pictures = posted.getAsJsonArray("imageInfo");
        assertEquals(2, pictures.size());
        // The URL of each uploaded picture record must appear in the posted imageInfo.
        for (int i = 0; i < 2; i++) {
            assertTrue(pictures.toString().contains(backend.get().records("pictures").get(i).getAsJsonObject().get("url").getAsString()));
        }
        // The option's practice feed must show the two pictures in its image grid.
        Activity feed = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_practice_list")).putExtra("optionId", 9021L));
        assertTrue(Screens.waitFor(() -> feed.findViewById(com.ximalaya.kidknowledge.R.id.ng_pratice_imgs) != null
                && ((ViewGroup) feed.findViewById(com.ximalaya.kidknowledge.R.id.ng_pratice_imgs)).getChildCount() == 2));
    }

    private Activity open(int mode, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT_MODE, mode)
                .putExtra(MultiImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, max);
        ActivityController<MultiImageSelectorActivity> controller = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent);
        // setup drives the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    private GridView grid(Activity activity) {
        GridView grid = activity.findViewById(R.id.grid);
        // The wait lets the pictures load. Three is the camera tile plus the two existing files.
        Screens.waitFor(() -> grid.getAdapter().getCount() >= 3);
        return grid;
    }
}
