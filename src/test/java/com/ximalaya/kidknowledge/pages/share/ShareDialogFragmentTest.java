/*
 * Exercises the share sheet opened from the topic page and from the audio player, the saving of a
 * book's poster to the gallery, and the share SDK's permission check. openSheet opens a topic
 * page, taps share, finds the sheet by its class-name tag and waits for the share info or a
 * failure toast. copyFromPlayer does the same from the player and returns the copied link, using
 * sheetOf to find the sheet among the player's nested fragments. Toasts are reset before each
 * copy, so the toast being checked is the copy's own. The permission tests use askPermissions,
 * which passes a callback to the SDK and receives its answer in a one-element array.
 */
package com.ximalaya.kidknowledge.pages.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solrovan.share.PermissionCheckActivity;
import com.solrovan.share.SdkInitializer;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import kotlin.Unit;

/**
 * The topic page's share button opens the share sheet (WeChat, moments, poster, copy link); copying the link puts the
 * page the backend's share info names on the clipboard, also for a lesson and a book from the player's share button. A
 * topic the backend does not know cannot be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    /**
     * One backend for the whole class; the topic ids used below are 501, which it knows, and 999,
     * which it does not.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void sheetListsThePlatformsAndCopiesTheSharedLink() throws Exception {
        ShareDialogFragment sheet = openSheet(501);
        View view = sheet.requireView();
        // All four share targets must be visible on the sheet.
        for (int id : new int[]{R.id.appCompatTextViewWeChat, R.id.appCompatTextViewWeChatMoment,
                R.id.appCompatTextViewHaibao, R.id.appCompatTextViewCopyLink}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }

        // The activity is taken before the click because a successful copy removes the sheet,
        // after which requireActivity would throw.
        FragmentActivity topic = sheet.requireActivity();
        view.findViewById(R.id.appCompatTextViewCopyLink).performClick();
        awaitToast();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the backend's own base URL plus a media path that ends with the topic
        // id 501.
        assertEquals(backend.get().baseUrl() + "/media/share-13-501.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A successful copy closes the sheet; the unknown-topic test checks that a failed copy
        // leaves it open.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void unknownTopicCannotBeCopied() throws Exception {
        ShareDialogFragment sheet = openSheet(999);
        // openSheet may have recorded a failure toast from the prefetch; resetting here limits the
        // check to toasts raised after the click.
        ShadowToast.reset();
        sheet.requireView().findViewById(R.id.appCompatTextViewCopyLink).performClick();
        // the sheet's prefetch of the unknown topic may toast its own failure first
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("复制失败")));
        // A failed copy leaves the sheet in place.
        assertTrue(sheet.isAdded());
    }

    @Test
    public void aLessonAndABookPlayedShareTheirOwnLinks() throws Exception {
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("audioType", 1000)
                .putExtra("courseId", 201L).putExtra("lessonId", 3001L);
        // The lesson's link ends with its lesson id 3001, not the course id 201.
        assertEquals(backend.get().baseUrl() + "/media/share-3-3001.html", copyFromPlayer(lesson));
        Intent book = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("audioType", 1001)
                .putExtra("bookId", 401L);
        // The book's link ends with its book id 401.
        assertEquals(backend.get().baseUrl() + "/media/share-2-401.html", copyFromPlayer(book));
        // The player manager outlives the activities, so it is released once both copies are done.
        XmPlayerManager.release();
    }

    /**
     * The book's poster, opened from the player's share sheet, is saved to the gallery as a picture of the poster: its
     * title, cover, QR code and recommender, not a blank margin.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBooksPosterIsSavedAsThePictureOfThePoster() throws Exception {
        // Native graphics mode (on this test) draws the poster into real pixels, which is what the
        // size check at the end decodes.
        Screens.signIn("13800000001", "pass1234");
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AudioPlayActivity.class).putExtra("audioType", 1001).putExtra("bookId", 401L)).setup().get();
        Screens.waitFor(() -> player.getResourceId() != 0);
        player.mBinding.playIcon.performClick();
        // The share info must be loaded before the sheet is looked up, because the sheet depends
        // on it.
        Screens.waitFor(() -> player.getShareInfo2() != null);
        Screens.tap(sheetOf(player).requireView().findViewById(R.id.appCompatTextViewHaibao));
        // Tapping the poster entry only records the poster page's intent; it is launched here.
        Activity poster = Screens.start(Screens.nextStarted());
        View title = poster.findViewById(R.id.appCompatTextViewAlbumTitle);
        // The title must be laid out with a height before bounds are taken; bounds read earlier
        // would be empty.
        assertTrue(Screens.waitFor(() -> title != null && title.isShown() && title.getHeight() > 0));
        // The union of the cover, recommender icon and QR code bounds, in window coordinates, is
        // the smallest box the saved picture must cover.
        Rect shown = bounds(poster, R.id.appCompatImageViewAlbum);
        shown.union(bounds(poster, R.id.appCompatImageViewUserIcon));
        shown.union(bounds(poster, R.id.appCompatImageViewQRCode));

        // the gallery keeps the picture it is given as number 71
        Uri saved71 = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/71");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues v) { return saved71; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        });
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to the .../71 uri land in the saved buffer, where the picture is decoded
        // from.
        shadowOf(poster.getContentResolver()).registerOutputStream(saved71, saved);
        Screens.tap(poster.findViewById(R.id.appCompatTextViewSaveToGallery));
        assertTrue(Screens.waitFor(() -> "保存成功".equals(Screens.lastToast())));
        // the picture is the poster, with a margin of 10dp across and 50dp down
        Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // Density converts dp to pixels: at density 2, the 10dp and 50dp margins become 20px and
        // 100px, so a 300x400 box needs a picture of at least 320x500.
        float dp = poster.getResources().getDisplayMetrics().density;
        assertTrue(picture.getWidth() + "x" + picture.getHeight() + " holds no " + shown.toShortString(),
                picture.getWidth() >= shown.width() + 10 * dp && picture.getHeight() >= shown.height() + 50 * dp);
        // Released here as well, because this test started its own player.
        XmPlayerManager.release();
    }

    /** The share SDK's permission check asks the system for its permissions; allowed, the caller is told so. */
    @Test
    public void thePermissionCheckAsksAndTellsTheCallerTheAnswer() throws Exception {
        // The callback cell stays null until the check answers.
        Boolean[] allowed = askPermissions();
        Activity check = Screens.start(Screens.nextStarted());
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        // The grant is also recorded on the application, so a later permission lookup agrees with
        // the GRANTED results fed back below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Every requested permission is granted, so the caller must receive TRUE.
        assertTrue(Screens.waitFor(() -> Boolean.TRUE.equals(allowed[0])));
    }

    /** With every permission it lists already allowed, the check asks for none, and the caller is told they are allowed. */
    @Test
    public void thePermissionCheckTellsTheCallerPermissionsAllowedBeforeAreAllowed() throws Exception {
        Boolean[] allowed = askPermissions();
        Intent checkIntent = Screens.nextStarted();
        // Every permission the check lists is granted before the check starts, so it has nothing
        // left to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(checkIntent.getStringArrayExtra(PermissionCheckActivity.EXTRA_PERMISSIONS));
        Activity check = Screens.start(checkIntent);
        assertNull(shadowOf(check).getLastRequestedPermission());
        // The test first waits for any answer and then asserts TRUE separately, so a FALSE answer
        // fails with a clear value.
        assertTrue(Screens.waitFor(() -> allowed[0] != null));
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    /** With one listed permission allowed before, the check asks for the rest; all of those refused, the caller still hears one is allowed. */
    @Test
    public void thePermissionCheckCountsAPermissionAllowedBeforeWhenTheRestAreRefused() throws Exception {
        Boolean[] allowed = askPermissions();
        Intent checkIntent = Screens.nextStarted();
        String[] listed = checkIntent.getStringArrayExtra(PermissionCheckActivity.EXTRA_PERMISSIONS);
        // Only the first listed permission is granted in advance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(listed[0]);
        Activity check = Screens.start(checkIntent);
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        // The check asks only for what is still missing: with three listed and one granted, two
        // are asked.
        assertEquals(listed.length - 1, asked.requestedPermissions.length);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // All the permissions asked for are refused.
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertTrue(Screens.waitFor(() -> allowed[0] != null));
        // Even with every request refused, the one permission granted earlier makes the answer
        // TRUE.
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    /** Asks the share SDK's permission check from a plain screen; the caller's answer lands in the returned cell. */
    private static Boolean[] askPermissions() {
        // A bare FragmentActivity is enough to host the request.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals; null
        // means no answer yet.
        Boolean[] allowed = new Boolean[1];
        SdkInitializer.INSTANCE.requestPermissionsThen(host, result -> {
            allowed[0] = result;
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
        return allowed;
    }

    /**
     * Window-coordinate bounds of a view; for example, a 300x400 view at (20,100) gives
     * Rect(20,100,320,500).
     */
    private static Rect bounds(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static ShareDialogFragment sheetOf(AudioPlayActivity player) {
        ShareDialogFragment sheet = null;
        // The sheet sits in a page fragment's child manager, so every top-level fragment is
        // searched; the last match found wins.
        for (Fragment page : player.getSupportFragmentManager().getFragments()) {
            Fragment found = page.getChildFragmentManager().findFragmentByTag(ShareDialogFragment.class.getSimpleName());
            sheet = found != null ? (ShareDialogFragment) found : sheet;
        }
        // If no sheet was found, the failure message is the latest toast, which usually says why
        // the sheet did not open.
        assertNotNull(Screens.lastToast(), sheet);
        return sheet;
    }

    /** Opens the player on the intent, taps its share button and copies the link from the sheet. */
    private static String copyFromPlayer(Intent intent) throws Exception {
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        // The player must have a resource before its share button can do anything.
        Screens.waitFor(() -> player.getResourceId() != 0);
        player.mBinding.playIcon.performClick();
        Screens.waitFor(() -> player.getShareInfo2() != null);
        ShareDialogFragment sheet = sheetOf(player);
        // The reset comes after the sheet has loaded, so the toast awaited below comes from the
        // copy.
        ShadowToast.reset();
        sheet.requireView().findViewById(R.id.appCompatTextViewCopyLink).performClick();
        awaitToast();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static ShareDialogFragment openSheet(long topicId) throws Exception {
        // Runs any pending main-thread work first, so nothing queued earlier interferes with the
        // new page.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicContentActivity.class)
                .putExtra(TopicContentActivity.EXTRA_TOPIC_ID, topicId);
        FragmentActivity activity = Robolectric.buildActivity(TopicContentActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        // Running the main looper lets the sheet's fragment transaction commit before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialogFragment sheet = (ShareDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.class.getSimpleName());
        assertNotNull(sheet);
        // The sheet fetches the share info as it opens (an unknown topic's fetch fails with a toast).
        Screens.waitFor(() -> ((TopicContentActivity) activity).getShareInfo2() != null || ShadowToast.showedToast("网络异常"));
        // Clears the prefetch's toasts so that callers see only toasts raised after this point.
        ShadowToast.reset();
        return sheet;
    }

    private static void awaitToast() {
        // Waits for any toast at all, so callers reset the toasts first to make sure the one found
        // is new.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
