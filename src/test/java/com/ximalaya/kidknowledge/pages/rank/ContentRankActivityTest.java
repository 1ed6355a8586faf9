/*
 * Signs in, follows a rank-list link carrying two list ids and a title through the router, and
 * launches the intent the router started. It then reads the screen's text and checks two things:
 * both tab titles appear, and the first tab lists "Time management" above "Team leadership
 * basics".
 */
package com.ximalaya.kidknowledge.pages.rank;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** bily://rankList (as a page's link opens it) shows the backend's rank lists as tabs, the first one's courses by plays. */
@RunWith(RobolectricTestRunner.class)
public class ContentRankActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void rankListShowsCoursesByPlays() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        // Under Robolectric a started intent is only recorded, not run, so the next line fetches
        // the intent the router issued and starts it.
        RouterFacade.navigate(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://rankList?external_rank_list_ids=1,2&external_title=排行榜")));
        Activity activity = Screens.start(Screens.nextStarted());
        View screen = activity.getWindow().getDecorView();
        // The lists arrive from the backend after the screen opens, so the test waits for one
        // known course title before reading anything else; on failure the message shows the
        // screen's text.
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Negotiation skills")));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Top courses") && texts.contains("Top books"));
        // Text order stands for on-screen order, so a smaller index means the course is listed
        // higher in the play ranking.
        assertTrue(texts.toString(), texts.indexOf("Time management") < texts.indexOf("Team leadership basics"));
    }
}
