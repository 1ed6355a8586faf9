/*
 * Drives UserCommentDetailActivity for comment 901 of source 201, type 1, opened with the bundle
 * the comment list builds. Each test taps like, send or a reply, then checks the result by reading
 * the comment's detail back from the backend through the server API, not from the screen. Every
 * test shares one backend and one signed-in user, so replies and likes made in one test remain for
 * the next. The delete test therefore reads the reply count before acting and expects one fewer.
 */
package com.ximalaya.kidknowledge.pages.usercomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.views.usercommon.UserCommentEditTextView;
import com.ximalaya.kidknowledge.Screens;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** On a comment's detail (as the comment list opens it; DocumentOpenTest opens it from the list and deletes there) liking and replying are stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentDetailActivityTest {
    /**
     * The one static backend is registered both as the class rule and as the per-test rule, signed
     * in as the user every test acts as.
     */
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    private static UserCommentDetailActivity open(long commentId) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_COMMENT_ID", commentId);
        // Source id 201 and type 1 must match the getCommentDetail(1, 201, …) reads the tests use
        // to check the backend.
        bundle.putLong("KEY_SOURCE_ID", 201);
        bundle.putInt("KEY_SOURCE_TYPE", 1);
        return Robolectric.buildActivity(UserCommentDetailActivity.class, new Intent().putExtra("KEY_COMMENT", bundle)).setup().get();
    }

    @Test
    public void likingTheCommentIsStored() throws Exception {
        UserCommentDetailActivity activity = open(901);
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Clear and practical.")));
        Screens.tap(activity.findViewById(R.id.ivLike));
        // Reading likeRel from the backend proves the like was stored, not just drawn on screen.
        assertTrue(Screens.waitFor(() -> QxtRetrofitManager.Companion.getInstance().getServerApi().getCommentDetail(1, 201, 901)
                .blockingFirst().getAsJsonObject("data").get("likeRel").getAsBoolean()));
        // A single like from this user brings likedCount to 1.
        assertEquals(1, QxtRetrofitManager.Companion.getInstance().getServerApi().getCommentDetail(1, 201, 901)
                .blockingFirst().getAsJsonObject("data").get("likedCount").getAsInt());
        // reopened, the comment names who liked it
        View reopened = open(901).getWindow().getDecorView();
        // A freshly opened screen builds its likers' line from the stored like, ending in the
        // liker's name and the count 共1人.
        assertTrue(Screens.texts(reopened).toString(), Screens.waitFor(() -> Screens.texts(reopened).stream().anyMatch(t -> t.endsWith("Lin Mei共1人"))));
    }

    @Test
    public void replyingIsStoredAndShownAndABlankReplyIsNotSent() throws Exception {
        UserCommentDetailActivity activity = open(901);
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Clear and practical.")));
        UserCommentEditTextView input = activity.findViewById(R.id.etUserComment);
        // Send is tapped with the input still empty.
        Screens.tap(input.getSendText());
        Screens.settle();
        // The backend still holds one reply, so the blank send made no request.
        assertEquals(1, replyCount(901));
        input.getCommentEditText().setText("Thanks for the tips.");
        Screens.tap(input.getSendText());
        assertTrue(Screens.waitFor(() -> replyCount(901) == 2));
        // The new reply shows with the 回复 prefix and the replier's name before its text.
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("回复 Zhao Gang: Thanks for the tips.")));
    }

    @Test
    public void tappingOnesOwnReplyOffersToDeleteItAndDeletes() {
        // The count is read first because earlier tests may have added replies; the check below is
        // relative to it.
        int replies = replyCount(901);
        UserCommentDetailActivity activity = open(901);
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("回复 Zhao Gang: Agreed, very clear.")));
        Screens.click(screen, "回复 Zhao Gang: Agreed, very clear.");
        // Tapping one's own reply must bring up a dialog offering 删除.
        assertTrue("no delete dialog", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertTrue(Screens.waitFor(() -> replyCount(901) == replies - 1));
    }

    /**
     * Reads replyCount from the backend's detail for the comment, with the same type and source
     * that open() passes.
     */
    private static int replyCount(long commentId) {
        return QxtRetrofitManager.Companion.getInstance().getServerApi().getCommentDetail(1, 201, commentId)
                .blockingFirst().getAsJsonObject("data").get("replyCount").getAsInt();
    }

}
