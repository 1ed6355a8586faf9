/*
 * Drives the liked-lessons screen against the shared backend fixture. The first test makes the
 * first load fail by pointing the app at a dead address, then points it back and reloads from the
 * error page. It checks row order and the bound title, then cancels a like and checks the count
 * both on screen and on the backend. The second test signs in a user without likes and waits for
 * the empty fragment. Rows are read from the RefreshAdapter's item list and not from the views, so
 * rows that are not yet laid out still count.
 */
package com.ximalaya.kidknowledge.pages.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** bily://mine_favor_list lists the signed-in user's liked lessons from the backend (reloaded from its error page); confirming "cancel like" removes one there and here; no likes, the empty page. */
@RunWith(RobolectricTestRunner.class)
public class MineFavorActivityTest {
    /**
     * A class rule, so both tests run against one backend instance; each test signs in its own
     * user before opening the screen.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void listsLikedLessonsAndCancelRemovesOne() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        // the server out of reach, the page shows its error; its 重新加载, once the server answers again, loads the list
        System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:1");
        MineFavorActivity activity = Robolectric.buildActivity(MineFavorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_favor_list"))).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.find(screen, "重新加载") != null));
        // This must come before the tap on 重新加载, or the reload would go to the dead address again
        // and show the error once more.
        backend.get().pointAppHere();
        Screens.tap(Screens.find(screen, "重新加载"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<?> items = waitForRows(list, 2);
        // The backend answers with lesson 3004 first and 3001 second; the checks below rely on
        // that order.
        assertEquals(3004, ((LessonBean) items.get(0)).lessonId);
        assertEquals(3001, ((LessonBean) items.get(1)).lessonId);
        // Without a measure and layout pass the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title);
        assertEquals(((LessonBean) items.get(1)).title, title.getText().toString());

        // A long press on the second row, lesson 3001, opens the confirm dialog; its confirm
        // button is found by the string resource text.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_btn_confirm));
        waitForRows(list, 1);
        // Only lesson 3004 remains, so the row that was removed was the one pressed.
        assertEquals(3004, ((LessonBean) items.get(0)).lessonId);
        // This queries the server directly, so the test checks the removal on the backend and not
        // only in the adapter; blockingLast waits for the final emission.
        assertEquals(1, QxtRetrofitManager.Companion.getInstance().getServerApi().listFavors(3, 0, 10)
                .blockingLast().getTypedValue().getAsJsonObject("data").get("totalCount").getAsInt());
    }


    @Test
    public void aUserWithoutLikesSeesTheEmptyPage() throws Exception {
        Screens.signIn("13800000003", "harbor77");
        MineFavorActivity activity = Robolectric.buildActivity(MineFavorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_favor_list"))).setup().get();
        // The page is judged empty when NoneFavorFragment fills frame_content; the result is held
        // so the failure message can list what the screen shows instead.
        boolean empty = Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof NoneFavorFragment);
        // on a failure, what the page shows instead
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), empty);
    }

    /** Runs the main looper until the list holds the given number of lessons (the footer row not counted). */
    private static List<?> waitForRows(RecyclerView list, int lessons) {
        // Only LessonBean items are counted, because the adapter's list also holds a footer row of
        // another type.
        boolean shown = Screens.waitFor(() -> ((RefreshAdapter) list.getAdapter()).getItems().stream().filter(o -> o instanceof LessonBean).count() == lessons);
        List<?> items = ((RefreshAdapter) list.getAdapter()).getItems();
        assertTrue("rows: " + items, shown);
        return items;
    }
}
